package br.jus.tjgo.certificado;

import java.security.KeyStore;
import java.security.Security;

/**
 * Assinador com certificado A3: o cartão ou token lido pela biblioteca PKCS#11 informada.
 */
public class AssinadorTJGOA3 extends AssinadorTJGO {

    /**
     * Cada token carregado tem o seu provedor, com nome próprio, para que a chave de uma
     * assinatura anterior continue valendo até o P7S ser gerado.
     */
    private static int inProvedores = 0;

    @Override
    public void carregaChave(String biblioteca, String pin) throws Exception {
        // The leading "--" makes configure read the text as the configuration itself, not a file
        // path. The counter gives AssinadorTJGO1, AssinadorTJGO2, and so on.
        String stConfiguracao = "--name=AssinadorTJGO" + (++inProvedores) + "\nlibrary=" + biblioteca + "\n";
        this.obProvider = Security.getProvider("SunPKCS11").configure(stConfiguracao);
        // Names are never repeated, so every new provider is added, not ignored as a duplicate.
        Security.addProvider(this.obProvider);
        this.chSenha = pin.toCharArray();
        this.obKeyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, this.obProvider);
        // PKCS#11 stores take no stream; the PIN logs in to the token.
        this.obKeyStore.load(null, this.chSenha);
        carregar();
    }

    /**
     * Esquece o PIN; a sessão do token continua aberta para o P7S.
     */
    @Override
    public void clear() {
        this.chSenha = null;
    }

    @Override
    public int getTipo() {
        return AssinadorTJGO.A3;
    }
}
