/*
 * STAND-IN: the operating system's certificate store (Windows "Windows-MY", macOS
 * "KeychainStore"), which these machines lack. It serves the entries of the PKCS#12 file named by
 * -Dcertificados.arquivo, opened with -Dcertificados.senha, and answers load(null, null) and
 * getKey(alias, null) as the operating system's stores do.
 */
package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public class RepositorioSO extends KeyStoreSpi {

    private KeyStore arquivo;
    private char[] senha;

    /**
     * Both arguments are ignored here: the entries always come from the file named by
     * certificados.arquivo, opened with certificados.senha, which is taken as empty when unset.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws java.io.IOException,
            java.security.NoSuchAlgorithmException, java.security.cert.CertificateException {
        senha = System.getProperty("certificados.senha", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("certificados.arquivo"))) {
            arquivo = KeyStore.getInstance("PKCS12");
            arquivo.load(in, senha);
        } catch (java.security.KeyStoreException e) {
            throw new java.io.IOException(e);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException {
        try {
            return arquivo.getKey(alias, senha);
        } catch (java.security.KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return chamar(() -> arquivo.getCertificateChain(alias));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return chamar(() -> arquivo.getCertificate(alias));
    }

    @Override
    public Enumeration<String> engineAliases() {
        return chamar(() -> arquivo.aliases());
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return chamar(() -> arquivo.isKeyEntry(alias));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return chamar(() -> arquivo.containsAlias(alias));
    }

    @Override
    public int engineSize() {
        return chamar(() -> arquivo.size());
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return chamar(() -> arquivo.isCertificateEntry(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return chamar(() -> arquivo.getCertificateAlias(cert));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return chamar(() -> arquivo.getCreationDate(alias));
    }

    /**
     * Every write in this stub throws, whereas the real Windows-MY and KeychainStore stores accept
     * added and deleted entries.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("somente leitura");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("somente leitura");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("somente leitura");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("somente leitura");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("somente leitura");
    }

    private interface Leitura<T> {
        T ler() throws java.security.KeyStoreException;
    }

    private static <T> T chamar(Leitura<T> leitura) {
        try {
            return leitura.ler();
        } catch (java.security.KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
