package tiny.lib.license;

/**
 * Licensing policy held by AppLicenseChecker. Nothing sets one.
 */
public interface LicensePolicy {
}
