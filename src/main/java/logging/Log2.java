package logging;

import android.support.v4.media.session.a_2;

/**
 * The project's log helpers: a prefix with a value, a built message, and the caller's place.
 */
public final class Log2 {
    private Log2() {
    }

    /** Debug log of {@code prefix + value}. */
    public static void logValue(String prefix, int value, String tag) {
        a_2.logDebug(tag, prefix + value);
    }

    /** Debug log of the builder with {@code value} appended. */
    public static void logBuilder(StringBuilder sb, int value, String tag) {
        sb.append(value);
        a_2.logDebug(tag, sb.toString());
    }

    /** Error log of the builder, followed by the caller's place. */
    public static void write(StringBuilder sb, String tag) {
        sb.append(describe());
        a_2.logError(tag, sb.toString());
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** The caller of the method that calls this one, as "Class.method(File:line)". */
    public static String describe() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2].toString() : "";
    }
}
