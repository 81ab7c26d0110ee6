/*
 * Sends debug and error logs to android.util.Log, gated by the level in one shared Config, which
 * starts at VERBOSE so every message passes. At DEBUG or lower, LogWriter tags each line with the
 * caller's file and line and prefixes the thread name.
 */
package app.util;

/**
 * 统一控制日志的打印.
 */
public final class Logger {
    public static final class Config {
        protected int level = android.util.Log.VERBOSE;
        protected String prefix = "";
        protected String tag = "";

        protected Config() {
            level = android.util.Log.VERBOSE;
        }
    }

    public static final class LogWriter {
        public static int println(int priority, String msg) {
            String tag;
            if (config.level <= android.util.Log.DEBUG) {
                // The frames of getStackTrace and then of Logger itself (println, d or e) are
                // skipped, so the tag names the file and line of the caller of d or e.
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int i = 0;
                // The first loop finds the first Logger frame. The second skips every frame whose
                // class starts with the Logger name, nested LogWriter and Config included. Both
                // stop at the last index, so trace[i] stays in range.
                while (i < trace.length - 1 && !trace[i].getClassName().startsWith(Logger.class.getName()))
                    i++;
                while (i < trace.length - 1 && trace[i].getClassName().startsWith(Logger.class.getName()))
                    i++;
                StackTraceElement element = trace[i];
                // With an empty config.tag a tag reads like "/DeviceInfo.java:42".
                tag = config.tag + "/" + element.getFileName() + ":"
                        + element.getLineNumber();
            } else {
                tag = config.tag;
            }
            if (config.level <= android.util.Log.DEBUG)
                return android.util.Log.println(priority, tag,
                        String.format("%s %s", Thread.currentThread()
                                .getName(), msg));
            else {
                return android.util.Log.println(priority, tag, msg);
            }
        }

    }

    protected static Config config = new Config();
    private static LogWriter printer = new LogWriter();

    public static int d(Object msg, Object... args) {
        if (config.level <= android.util.Log.DEBUG) {
            // The message text is used as a format string with args, so a literal percent sign in
            // msg must be written as %%.
            msg = String.format(Strings.toText(msg), args);
            return printer
                    .println(android.util.Log.DEBUG, Strings
                            .toText(msg));
        } else
            return 0;
    }

    public static int e(Throwable error) {
        // Logs the full stack trace text at ERROR, or returns 0 without logging when the level is
        // above ERROR.
        return (config.level <= android.util.Log.ERROR) ? printer.println(android.util.Log.ERROR, android.util.Log.getStackTraceString(error))
                : 0;
    }
}
