package com.oblatia.wallpapers.fx.sphere.full;

import tiny.lib.billing.KeyProvider;

/**
 * Key provider registered by MyApp. It returns a fixed key string and a fixed 20-byte array.
 * It also serves the licence check (tiny.lib.license.LicenseConfig) with the same salt and key.
 */
final class LicenseConfig implements KeyProvider, tiny.lib.license.LicenseConfig {

    // Placeholder salt; replace with the application's own values.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    
    @Override
    public String getKeyString() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override
    public byte[] getKeyBytes() {
        return SALT;
    }

    @Override
    public byte[] getSalt() {
        return SALT;
    }

    @Override
    public String getPublicKey() {
        return getKeyString();
    }

}
