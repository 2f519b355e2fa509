/*
 * Static logging calls that take a tag and a message; every body is empty.
 */
package app.device;

public class Log {
    public static void logError(String tag, String message) {}
    public static void logWarning(String tag, String message) {}
    public static void logInfo(String tag, String message) {}
}
