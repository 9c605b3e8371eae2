package tiny.lib.license;

/**
 * Result of the licence check.
 */
public enum LicenseStatus {
    UNDEFINED, LICENSED, NOT_LICENSED
}
