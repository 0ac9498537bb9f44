/*
 * STAND-IN: the "Apple" provider of macOS. KeyStore "KeychainStore" is served by RepositorioSO
 * from a PKCS#12 file. Installed by stubs/mac.security through -Djava.security.properties.
 */
package stubs;

import java.security.Provider;

public final class ProvedorApple extends Provider {

    public ProvedorApple() {
        super("Apple", "1.0", "Stand-in do Keychain do macOS");
        putService(new Service(this, "KeyStore", "KeychainStore", RepositorioSO.class.getName(), null, null));
    }
}
