package br.jus.tjgo.certificado;

import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * Assinador com certificado A1: o arquivo .pfx/.p12 aberto com a sua senha.
 */
public class AssinadorTJGOA1 extends AssinadorTJGO {

    @Override
    public void carregaChave(String arquivo, String senha) throws Exception {
        // senha must not be null.
        this.chSenha = senha.toCharArray();
        // Replaces the key store shared by every signer instance.
        this.obKeyStore = KeyStore.getInstance(PKCS12_KEYSTORE_TYPE);
        // try-with-resources closes the file even when a wrong password makes load throw.
        try (FileInputStream in = new FileInputStream(arquivo)) {
            this.obKeyStore.load(in, this.chSenha);
        }
        this.obProvider = this.obKeyStore.getProvider();
        carregar();
    }

    /**
     * Esquece a senha; a chave já carregada continua valendo para o P7S.
     */
    @Override
    public void clear() {
        this.chSenha = null;
    }

    @Override
    public int getTipo() {
        return AssinadorTJGO.A1;
    }
}
