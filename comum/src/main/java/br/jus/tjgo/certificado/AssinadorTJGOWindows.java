package br.jus.tjgo.certificado;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Signer backed by the operating system's certificate store: Windows-MY on Windows and
 * KeychainStore on macOS. No password file is used.
 */
public class AssinadorTJGOWindows extends AssinadorTJGO {

    public AssinadorTJGOWindows() {
        super();
        this.obProvider = null;
    }

    @Override
    public int getTipo() {
        return AssinadorTJGO.WINDOWS;
    }

    /**
     * Selects the certificate by its alias in the system store; the password stays null.
     */
    public void carregaChave(String assinante) throws Exception {
        carregaChave(assinante, null);
    }

    @Override
    public void carregaChave(String arquivo, String senha) throws Exception {
        try {
            // Looks for the SunMSCAPI provider among those offering SHA512withRSA. When it is
            // absent, the provider of the key store loaded below is used.
            Provider[] providers = Security.getProviders("Signature.SHA512withRSA");

            // When no provider supports the algorithm, the method returns without loading a key,
            // and all getters keep their previous values.
            if (providers == null) {
                System.out.println("No JCE providers support the 'Signature.SHA512withRSA' algorithm");
                System.out.println("Skipping this test...");
                return;
            }

            System.out.println("The following JCE providers support the 'Signature.SHA512withRSA' algorithm: ");
            for (Provider provider : providers) {
                //Quando encontra o Windows no Provider ele para de verificar os providers
                if ("SunMSCAPI".equals(provider.getName())) {
                    this.obProvider = provider;
                    break;
                }
                System.out.println("    " + provider.getName());
            }
            if (this.obProvider != null) {
                Security.addProvider(this.obProvider);
            }

            String OS = System.getProperty("os.name").toLowerCase();
            KeyStore keyStore = null;

            if (OS.contains("win")) {
                keyStore = KeyStore.getInstance("Windows-MY");
            } else if (OS.contains("mac")) {
                keyStore = KeyStore.getInstance("KeychainStore", "Apple");
            } else {
                throw new Exception("Esse assinador não suporta esse Sistema Operacional: " + OS);
            }
            // System stores need no stream or password; load(null, null) initialises them from the
            // operating system.
            keyStore.load(null, null);
            this.obKeyStore = keyStore;
            if (this.obProvider == null) {
                this.obProvider = keyStore.getProvider();
            }

            // Only the alias equal to the argument is loaded. The loop ends once all three pieces
            // are present or the aliases run out, so a missing alias, or an empty store, makes the
            // error below name the requested alias. What an earlier call loaded is forgotten first.
            this.obChavePrivada = null;
            this.obCertX509 = null;
            this.obCadeiaCertificados = null;
            Enumeration aliasesEnum = keyStore.aliases();
            while (aliasesEnum.hasMoreElements()
                    && (this.obChavePrivada == null
                    || this.obCadeiaCertificados == null
                    || this.obCertX509 == null)) {
                this.Alias = (String) aliasesEnum.nextElement();
                if (this.Alias.equals(arquivo)) {
                    this.obCadeiaCertificados = this.obKeyStore.getCertificateChain(this.Alias);
                    this.obCertX509 = (X509Certificate) this.obKeyStore.getCertificate(this.Alias);
                    this.obChavePrivada = (PrivateKey) this.obKeyStore.getKey(this.Alias, this.chSenha);
                }
            }

            String stMsgErro = "";
            if (this.obChavePrivada == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar a Chave Privada.\n";
            }
            if (this.obCertX509 == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar o Certificado.\n";
            }
            if (this.obCadeiaCertificados == null) {
                stMsgErro = stMsgErro + "Não foi possível carregar o Certificado.\n";
            }

            if (stMsgErro.length() > 0) {
                stMsgErro = stMsgErro + "para: " + arquivo;

                stMsgErro = stMsgErro + " \nVerifique na lista os certificados disponíveis e tente novamente.";

                throw new Exception(stMsgErro);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("Erro de acesso:\n\tPossível falha no acesso ao dispositivo.");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new Exception("Erro de acesso:\n\tPossível falha na permissão de acesso ao dispositivo.");
        }
    }

    /**
     * Esquece a senha; a chave já carregada continua valendo para o P7S, e o provedor, que é o
     * do sistema e serve a todos, fica como está.
     */
    @Override
    public void clear() {
        this.chSenha = null;
    }
}
