package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base: each start command goes to handleCommand; nothing binds.
 */
public abstract class ExService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleCommand(intent, startId);
    }

    /** Handles one start (intent is null on a sticky restart); returns a START_* mode. */
    public int handleCommand(Intent intent, int startId) {
        return START_NOT_STICKY;
    }
}
