/*
 * Holds the key store, private key, certificate, certificate chain and provider for one signer,
 * and loads them by scanning key store aliases. Subclasses open the store and call or replace
 * carregar, and callers then read the loaded pieces through the getters. The key store field is
 * static, so every instance shares the store loaded last.
 */
package br.jus.tjgo.certificado;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Classe abstrata que representa um Assinador de Arquivo para Projudi.
 *
 */
public abstract class AssinadorTJGO {

    /**
     * These are the type codes returned by getTipo.
     */
    public static final int A1 = 0;
    public static final int A3 = 3;
    public static final int WINDOWS = 4;
    protected static final String PKCS12_KEYSTORE_TYPE = "PKCS12";
    protected static final String PKCS11_KEYSTORE_TYPE = "PKCS11";
    protected static final String SUN_PKCS11_PROVIDER_CLASS = "sun.security.pkcs11.SunPKCS11";
    /**
     * Because this is static, loading a store in any instance replaces it for all instances and
     * for getKeyStore.
     */
    protected static KeyStore obKeyStore = null;
    protected PrivateKey obChavePrivada = null;
    protected X509Certificate obCertX509 = null;
    protected Certificate[] obCadeiaCertificados;
    /**
     * This is passed to getKey for each alias and must be set before carregar runs.
     */
    protected char[] chSenha;
    protected Provider obProvider;
    protected String nameFile = null;
    protected byte[] conteudo = null;
    protected boolean continuar = false;
    protected String Alias = null;

    public abstract void carregaChave(String arquivo, String senha)
            throws Exception;

    public abstract void clear();

    public abstract int getTipo();

    public String getAlias() {
        return this.Alias;
    }

    /**
     * Stops at the first alias whose key, certificate and chain are all present; for example,
     * aliases "a" (certificate only) then "b" (complete) leave Alias = "b". If no alias is
     * complete, the last alias's values remain and the error names it. An empty store makes
     * nextElement throw NoSuchElementException, which is not caught here.
     */
    protected void carregar() throws Exception {
        try {
            Enumeration aliasesEnum = this.obKeyStore.aliases();
            do {
                this.Alias = (String) aliasesEnum.nextElement();
                this.obCadeiaCertificados = this.obKeyStore.getCertificateChain(this.Alias);
                this.obCertX509 = (X509Certificate) this.obKeyStore.getCertificate(this.Alias);
                this.obChavePrivada = (PrivateKey) this.obKeyStore.getKey(this.Alias, this.chSenha);
            } while (aliasesEnum.hasMoreElements()
                    && (this.obChavePrivada == null
                    || this.obCadeiaCertificados == null
                    || this.obCertX509 == null));

            String stMsgErro = "";
            if (this.obChavePrivada == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar a Chave Privada.\n";
            }
            if (this.obCertX509 == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar o Certificado.\n";
            }
            // A missing certificate and a missing chain add the same text, so it can appear twice.
            if (this.obCadeiaCertificados == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar o Certificado.\n";
            }

            if (stMsgErro.length() > 0) {
                stMsgErro = stMsgErro + "para: " + this.Alias;

                stMsgErro = stMsgErro + " \nVerifique na lista os certificados disponíveis e tente novamente.";

                throw new Exception(stMsgErro);
            }
        } catch (KeyStoreException e) {
            throw new Exception("Erro ao carregar o assinador", e);
        } catch (UnrecoverableKeyException e) {
            throw new Exception("Erro na tentativa de abrir a chave privada", e);
        }
    }

    public PrivateKey getChavePrivada() {
        return this.obChavePrivada;
    }

    public Certificate[] getCadeiaCertificado() {
        return this.obCadeiaCertificados;
    }

    public KeyStore getKeyStore() {
        return obKeyStore;
    }

    public String getNomeProvedor() {
        return this.obProvider.getName();
    }

    public X509Certificate getCertificado() {
        return this.obCertX509;
    }
}
