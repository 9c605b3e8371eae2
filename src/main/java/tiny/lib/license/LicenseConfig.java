package tiny.lib.license;

/**
 * The app's licence check settings, registered as a component: the salt for the licensing
 * library's stored state and the app's public key.
 */
public interface LicenseConfig {

    byte[] getSalt();

    String getPublicKey();
}
