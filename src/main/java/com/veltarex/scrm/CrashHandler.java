/*
 * A singleton that installs itself as the process-wide default uncaught exception handler and
 * remembers the handler it replaced. On a crash it writes a log with the time, app version and
 * stack trace under the app's files directory. It then passes the exception to the remembered
 * handler, so the usual crash handling still happens.
 */
package com.veltarex.scrm;

import android.content.Context;

import com.ZalteZa.ZalteZaApp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to files/crash/crash-yyyyMMdd-HHmmss.log, then hands it on to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init twice must not make the handler remember itself, which would hand each
        // crash back to itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            Date now = new Date();
            // Locale.US keeps the digits in the file name ASCII. Two crashes within the same
            // second get the same file name, and the later one overwrites the earlier.
            File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
            PrintWriter out = new PrintWriter(new FileWriter(file));
            ZalteZaApp app = ZalteZaApp.getInstance();
            out.println("time: " + now);
            // When the app instance is not available, the version line is left empty.
            out.println("version: " + (app == null ? "" : app.getAppVersionName() + " (" + app.getVersionCode() + ")"));
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception ignored) {
            // the crash is still handed on below
        }
        // With no earlier handler, the exception stops here after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
