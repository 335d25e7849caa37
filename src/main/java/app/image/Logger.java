/*
 * Contract for a logging sink that reports a log level and receives tagged messages with an
 * optional throwable.
 */
package app.image;

public interface Logger {
    int getLogLevel();

    void log(String tag, int level, String message, Throwable throwable);
}
