/*
 * Static logging facade that forwards each call's varargs array to a single LogSink. The sink
 * starts as NoOpLogSink, so as initialized every message is discarded.
 */
package jp.co.zaltelio.log;

public class Logger {
    private static LogSink sink = new NoOpLogSink();

    /**
     * Each method receives the message parts as given, not joined, and formatting is left to the
     * sink.
     */
    public interface LogSink {
        void info(Object... messages);
        void warn(Object... messages);
        void debug(Object... messages);
        void error(Object... messages);
    }

    public static void info(Object ... messages) {
        sink.info(messages);
    }

    public static void warn(Object ... messages) {
        sink.warn(messages);
    }

    public static void debug(Object ... messages) {
        sink.debug(messages);
    }

    public static void error(Object ... messages) {
        sink.error(messages);
    }

    public static class NoOpLogSink implements LogSink {
        @Override
        public void info(Object... messages) {

        }

        @Override
        public void warn(Object... messages) {

        }

        @Override
        public void debug(Object... messages) {

        }

        @Override
        public void error(Object... messages) {

        }
    }

}
