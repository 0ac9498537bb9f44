/*
 * STAND-IN: the RSA signatures of the Windows provider, handed on to the JDK's own SunRsaSign.
 */
package stubs;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class AssinaturaRSA extends SignatureSpi {

    private final Signature jdk;

    /**
     * This stub signs with any RSA key SunRsaSign accepts, such as the PKCS#12 keys RepositorioSO
     * returns, whereas the real SunMSCAPI signs only with keys held by the Windows store.
     */
    public AssinaturaRSA(String algoritmo) {
        try {
            jdk = Signature.getInstance(algoritmo, "SunRsaSign");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void engineInitVerify(PublicKey chave) throws java.security.InvalidKeyException {
        jdk.initVerify(chave);
    }

    @Override
    protected void engineInitSign(PrivateKey chave) throws java.security.InvalidKeyException {
        jdk.initSign(chave);
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        jdk.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        jdk.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        return jdk.sign();
    }

    @Override
    protected boolean engineVerify(byte[] assinatura) throws SignatureException {
        return jdk.verify(assinatura);
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException();
    }
}
