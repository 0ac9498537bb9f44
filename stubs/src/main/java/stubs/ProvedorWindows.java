/*
 * STAND-IN: the "SunMSCAPI" provider of Windows. KeyStore "Windows-MY" is served by RepositorioSO
 * from a PKCS#12 file; Signature SHA512withRSA and SHA256withRSA are handed on to the JDK's own
 * SunRsaSign. Installed by stubs/windows.security through -Djava.security.properties.
 */
package stubs;

import java.security.Provider;

public final class ProvedorWindows extends Provider {

    public ProvedorWindows() {
        super("SunMSCAPI", "1.0", "Stand-in do repositório de certificados do Windows");
        putService(new Service(this, "KeyStore", "Windows-MY", RepositorioSO.class.getName(), null, null));
        // Real SunMSCAPI also offers SHA384withRSA and other signatures.
        for (String algoritmo : new String[]{"SHA512withRSA", "SHA256withRSA"}) {
            putService(new Service(this, "Signature", algoritmo, AssinaturaRSA.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parametro) {
                    return new AssinaturaRSA(getAlgorithm());
                }
            });
        }
    }
}
