/*
 * Runs a license check as a service and keeps the outcome in the static status field and in a
 * "not_licensed" flag in the "lic-checker" preferences. requestStateCheck starts the service with
 * ACTION_CHECK_STATE, and handleCommand builds the checking objects from LicenseConfig's salt and
 * public key plus the device's android_id, passing itself as the callback. The callbacks a(), b()
 * and a(int) set status, tear down the checker and stop the service; a() and b() also update the
 * stored flag and broadcast an intent whose action is the package name. queryLicenseStatus derives
 * a status from u.b() without starting a check.
 */
package tiny.lib.license;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.vending.licensing.a;
import com.android.vending.licensing.h;
import com.android.vending.licensing.l;
import com.android.vending.licensing.m;
import com.android.vending.licensing.r;
import com.android.vending.licensing.u;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.ExService;
import tiny.lib.misc.utils.IntentUtils;


public class AppLicenseChecker extends ExService implements l {

  private static final Object lock = new Object();
  /**
   * Shared by the static queries and the service callbacks; each queryLicenseStatus call first
   * resets it to UNDEFINED.
   */
  private static LicenseStatus status = LicenseStatus.UNDEFINED;

  /**
   * Replaced on each check command and released by destroyChecker.
   */
  private h checker;

  private LicensePolicy policy;

  @Override
  public final int handleCommand(final Intent intent, int startId) {
    // A null intent, which the system delivers when it restarts a sticky service, also triggers a
    // check.
    if (intent == null || "ACTION_CHECK_STATE".equals(intent.getAction())) {
      // The same lock guards destroyChecker, so a checker is not released while it is being built.
      synchronized (lock) {
        try {
          String aid = Settings.Secure.getString(getContentResolver(), "android_id");
          LicenseConfig settings = (LicenseConfig) AppContext.getComponent(LicenseConfig.class);
          a deviceParams = new a(settings.getSalt(), getPackageName(), aid);
          u logger = new u(this, deviceParams);
          this.checker = new h(this, logger, settings.getPublicKey());
          checker.a(this);
        } catch (Exception licenseChecksEx) {
          if (policy != null) {
            status = LicenseStatus.UNDEFINED;
            a(m.d);
          }
        }
      }
    }

    // START_STICKY asks the system to restart the service if it is killed.
    return ExService.START_STICKY;
  }

  /**
   * Возвращает сохранённый признак "не лицензирована".
   */
  public static boolean isNotLicensed() {
    return AppContext.getContext().getSharedPreferences("lic-checker", Context.MODE_PRIVATE).getBoolean("not_licensed", false);
  }

  /**
   * Сохраняет состояние "не лицензирована" локально.
   *
   * @param notLicensed Если признак того, что аплликация не лицензирована.
   */
  private static void storeNotLicensed(boolean notLicensed) {
    Context ctxt = AppContext.getContext();
    SharedPreferences.Editor prefEdit =
            ctxt.getSharedPreferences("lic-checker", Context.MODE_PRIVATE).edit();

    prefEdit.putBoolean("not_licensed", notLicensed);
    // commit writes synchronously, so isNotLicensed sees the new value as soon as this returns.
    prefEdit.commit();
  }

  /**
   * Generates intent to the LicenseChecker service.
   */
  public static void requestStateCheck() {
    Intent checkIntent = IntentUtils.createIntent(AppLicenseChecker.class);
    checkIntent.setAction("ACTION_CHECK_STATE");
    AppContext.startService(checkIntent);
  }

  /**
   * Возвращает текущее состояние лицензирования.
   *
   * @return One of {@link LicenseStatus}.
   */
  public static LicenseStatus queryLicenseStatus() {
    try {
      status = LicenseStatus.UNDEFINED;
      Context ctxt = AppContext.getContext();
      ContentResolver resolver = ctxt.getContentResolver();
      LicenseConfig settings = (LicenseConfig) AppContext.getComponent(LicenseConfig.class);
      String aid = Settings.Secure.getString(resolver, "android_id");
      a deviceParams = new a(settings.getSalt(), ctxt.getPackageName(),
              aid);
      u logger = new u(ctxt, deviceParams);
      // Only LICENSED, NOT_LICENSED and RETRY are mapped; a null or other value leaves status
      // UNDEFINED.
      r res = logger.b();
      if (res != null) {
        switch (res) {
          case LICENSED:
            status = LicenseStatus.LICENSED;
            break;
          case NOT_LICENSED:
            status = LicenseStatus.NOT_LICENSED;
            break;
          case RETRY:
            status = LicenseStatus.UNDEFINED;
            break;
        }
      }
    } catch (Exception licenseChecksEx) {
      // Any exception, for example a missing LicenseConfig, yields UNDEFINED.
      status = LicenseStatus.UNDEFINED;
    }

    return status;
  }

  private void broadcastLicenseChange() {
    // The action is the package name, so receivers must filter on it.
    Intent stateChangeNotification = new Intent(getPackageName());
    sendBroadcast(stateChangeNotification);
  }

  @Override
  public final void a() {
    //проверка пройдена, аппликация лицензирована.
    status = LicenseStatus.LICENSED;
    destroyChecker();
    broadcastLicenseChange();
    // The stored flag is cleared only when it is set, which avoids a needless write.
    if (isNotLicensed()) {
      storeNotLicensed(false);
    }
    stopSelf();
  }

  @Override
  public final void b() {
    //LICENSED статус имеет больший приоритет
    if (status != LicenseStatus.LICENSED) {
      // True only when the flag was not yet stored, so repeated negative results write and
      // broadcast once.
      final boolean changed = !isNotLicensed();
      status = LicenseStatus.NOT_LICENSED;
      if (changed) {
        storeNotLicensed(true);
        broadcastLicenseChange();
      }
    }
    destroyChecker();
    stopSelf();
  }

  @Override
  public final void a(int errorCode) {
    // коды ошибок сопоставлены через LicenseSwitchMaps
    switch (LicenseSwitchMaps.errorCodeMap[errorCode - 1]) {
      case 1:
        status = LicenseStatus.NOT_LICENSED;
        break;
      case 2:
        status = LicenseStatus.NOT_LICENSED;
        break;
      case 3:
        status = LicenseStatus.NOT_LICENSED;
        break;
      case 4:
        status = LicenseStatus.NOT_LICENSED;
        break;
      case 5:
        status = LicenseStatus.NOT_LICENSED;
        break;
      default:
        status = LicenseStatus.UNDEFINED;
    }
    destroyChecker();
    stopSelf();
  }

  private void destroyChecker() {
    synchronized (lock) {
      try {
        // Errors while releasing are ignored, so onDestroy still reaches super.onDestroy().
        if (checker != null)
          checker.a();
      } catch (Exception licenseChecksEx) {
      }
    }
  }

  @Override
  public void onDestroy() {
    destroyChecker();
    super.onDestroy();
  }
}
