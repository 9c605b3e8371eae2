package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's logger, over android.util.Log, and the diagnostic report built from the
 * registered collectors. It never throws.
 * <p>
 * A call takes a format and its arguments; a Throwable among the arguments is logged with its
 * stack trace. A first argument without '%' followed by a String is a tag.
 */
public final class Log2 {

    public static final String TAG = "Log2";

    public static final int ERROR = 10;
    public static final int WARN = 20;
    public static final int INFO = 30;
    public static final int DEBUG = 40;

    /** Verbosity: a message is logged when its level is at most this. */
    private static volatile int level = DEBUG;

    /** Classes with a static File[] collect(File dataDir, BufferedWriter w). */
    private static final List collectors = new CopyOnWriteArrayList();

    private Log2() {}

    public static void init() {
        collectors.clear();
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void addCollector(Class collector) {
        if (!collectors.contains(collector)) {
            collectors.add(collector);
        }
    }

    public static void debug(String fmt, Object... args) {
        log(DEBUG, fmt, args);
    }

    public static void info(String fmt, Object... args) {
        log(INFO, fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        log(WARN, fmt, args);
    }

    public static void error(String fmt, Object... args) {
        log(ERROR, fmt, args);
    }

    public static void e(String msg) {
        log(ERROR, msg);
    }

    public static void logError(String msg) {
        log(ERROR, msg);
    }

    public static void logException(String msg, Throwable t) {
        log(ERROR, msg, t);
    }

    public static void warning(Context context, String msg) {
        log(WARN, msg);
    }

    private static void log(int msgLevel, String fmt, Object... args) {
        if (msgLevel > level) {
            return;
        }
        try {
            String tag = TAG;
            Throwable error = null;
            List rest = new ArrayList();
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Throwable && error == null) {
                    error = (Throwable) args[i];
                } else {
                    rest.add(args[i]);
                }
            }
            if (fmt != null && fmt.indexOf('%') < 0 && !rest.isEmpty() && rest.get(0) instanceof String) {
                tag = fmt;
                fmt = (String) rest.remove(0);
            }
            String msg = format(fmt, rest.toArray());
            int priority = msgLevel == ERROR ? Log.ERROR
                    : msgLevel == WARN ? Log.WARN : msgLevel == INFO ? Log.INFO : Log.DEBUG;
            Log.println(priority, tag, error == null ? msg : msg + '\n' + Log.getStackTraceString(error));
        } catch (Throwable ignore) {
        }
    }

    private static String format(String fmt, Object[] args) {
        if (fmt == null) {
            return "null";
        }
        if (args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(fmt);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    /**
     * Writes dataDir/report.txt: a header, then what each collector writes into it. Returns that
     * file followed by the files the collectors made, or null when the report can't be written.
     */
    public static File[] report(File dataDir) {
        File reportFile = new File(dataDir, "report.txt");
        List files = new ArrayList();
        files.add(reportFile);
        BufferedWriter writer = null;
        try {
            dataDir.mkdirs();
            writer = TextFiles.openWriter(reportFile.getAbsolutePath());
            writer.write("Report " + new Date());
            writer.newLine();
            for (Object collector : collectors) {
                Method collect = ((Class) collector).getMethod("collect", File.class, BufferedWriter.class);
                File[] made = (File[]) collect.invoke(null, dataDir, writer);
                for (int i = 0; made != null && i < made.length; i++) {
                    files.add(made[i]);
                }
            }
            return (File[]) files.toArray(new File[files.size()]);
        } catch (Throwable t) {
            error("report failed", t);
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
