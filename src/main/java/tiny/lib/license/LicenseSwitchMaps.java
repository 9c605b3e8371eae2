/*
 * Maps the error codes declared on m to case numbers 1 to 5 for the switch in
 * AppLicenseChecker.a(int). The array has one slot per element of m.a(), and code n is stored at
 * index n - 1.
 */
package tiny.lib.license;

import com.android.vending.licensing.m;

final class LicenseSwitchMaps {

  static final int[] errorCodeMap = new int[m.a().length];

  static {
    // A missing field leaves its slot at 0, which a(int) treats as UNDEFINED.
    try {
      errorCodeMap[m.a - 1] = 1;
    } catch (NoSuchFieldError t1) {
    }
    try {
      errorCodeMap[m.e - 1] = 2;
    } catch (NoSuchFieldError t1) {
    }
    try {
      errorCodeMap[m.f - 1] = 3;
    } catch (NoSuchFieldError t1) {
    }
    try {
      errorCodeMap[m.b - 1] = 4;
    } catch (NoSuchFieldError t1) {
    }
    try {
      errorCodeMap[m.c - 1] = 5;
    } catch (NoSuchFieldError t1) {
    }
  }
}
