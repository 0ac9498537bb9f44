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
 * Classe que permite assinar Documentos usando o repositório de
 * certificados do sistema operacional (Windows ou Mac).
 */
public class AssinadorTJGOWindows extends AssinadorTJGO {

    /**
     * The provider stays null until carregaChave sets it.
     */
    public AssinadorTJGOWindows() {
        super();
        obProvider = null;
    }

    /**
     * Carrega a chave e o certificado do assinante informado.
     * @throws java.lang.Exception
     */
    public void carregaChave(String assinante) throws Exception {
        carregaChave(assinante, null);
    }

    /**
     * Carrega do repositório do sistema operacional a chave privada, o
     * certificado e a cadeia de certificados do alias informado.
     * @throws java.lang.Exception
     */
    @Override
    public void carregaChave(String arquivo, String senha) throws Exception {
        try {

            String algorithm = "SHA256withRSA";
            // getProviders returns null, not an empty array, when no provider supports the
            // algorithm; in that case the method returns without loading a key or throwing.
            Provider[] providers = Security.getProviders("Signature." + algorithm);

            if (providers == null) {
                System.out.println("No JCE providers support the '" + "Signature." + algorithm + "' algorithm");
                System.out.println("Skipping this test...");
                return;
            }

            System.out.println("The following JCE providers support the '" + "Signature." + algorithm + "' algorithm: ");

            for (Provider provider : providers) {
                // Only SunMSCAPI is kept. The break means providers after it are not printed; on
                // other systems the provider of the key store loaded below is used.
                if ("SunMSCAPI".equals(provider.getName())) {
                    obProvider = provider;
                    break;
                }
                System.out.println("    " + provider.getName());
            }
            if (obProvider != null) {
                Security.addProvider(obProvider);
            }
            String OS = System.getProperty("os.name").toLowerCase();
            KeyStore keyStore = null;
            if (OS.contains("win")) {
                //sistema operacional Windows
                keyStore = KeyStore.getInstance("Windows-MY");
            } else if (OS.contains("mac")) {
                //sistema operacional MAC
                keyStore = KeyStore.getInstance("KeychainStore", "Apple");
            } else {
                throw new Exception("Esse assinador não suporta esse Sistema Operacional: " + OS);
            }

            // Operating-system key stores take no stream or password, so both arguments are null.
            keyStore.load(null, null);
            obKeyStore = keyStore;
            if (obProvider == null) {
                obProvider = keyStore.getProvider();
            }

            Enumeration aliasesEnum = keyStore.aliases();
            // What an earlier call loaded is forgotten first, so a missing alias, or an empty
            // store, ends in the message below. The loop stops once key, certificate and chain
            // are all set.
            obChavePrivada = null;
            obCertX509 = null;
            obCadeiaCertificados = null;
            while (aliasesEnum.hasMoreElements() && (obChavePrivada == null || obCadeiaCertificados == null || obCertX509 == null)) {
                Alias = (String) aliasesEnum.nextElement();
                if (Alias.equals(arquivo)) {
                    obCadeiaCertificados = obKeyStore.getCertificateChain(Alias);
                    obCertX509 = (X509Certificate) obKeyStore.getCertificate(Alias);
                    // Takes the key password from the inherited chSenha, not the senha parameter,
                    // which is ignored here.
                    obChavePrivada = (PrivateKey) obKeyStore.getKey(Alias, chSenha);
                }
            }
            // The checks add up every missing piece into one message, naming the alias in arquivo.
            String stMsgErro = "";
            if (obChavePrivada == null) {
                stMsgErro += "Não foi possível carregar a Chave Privada.\n";
            }
            if (obCertX509 == null) {
                stMsgErro += "Não foi possível carregar o Certificado.\n";
            }
            if (obCadeiaCertificados == null) {
                stMsgErro += "Não foi possível carregar o Certificado.\n";
            }
            if (stMsgErro.length() > 0) {
                stMsgErro += "para: " + arquivo;
                stMsgErro += " \nVerifique na lista os certificados disponíveis e tente novamente.";
                throw new Exception(stMsgErro);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("Erro de acesso:\n\tPossível falha no acesso ao dispositivo.");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new Exception("Erro de acesso:\n\tPossível falha na permisão de acesso ao dispositivo.");
        }
    }

    @Override
    public void clear() {
        // Forgets the password only: the loaded key still serves the P7S, and the provider is the
        // system's, shared by every signer.
        chSenha = null;
    }

    @Override
    public int getTipo() {
        return AssinadorTJGO.WINDOWS;
    }
}
