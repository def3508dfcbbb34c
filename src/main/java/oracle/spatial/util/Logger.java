package oracle.spatial.util;

import java.util.logging.Level;

/**
 * Logger of the spatial components, handing on to java.util.logging. A message may be a String
 * or a Throwable; a Throwable is logged with its stack trace.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(String name) {
        // java.util.logging returns the same logger for a name, so wrappers made for one name
        // share its level and handlers.
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void fatal(Object message) {
        log(Level.SEVERE, message);
    }

    public void error(Object message) {
        log(Level.SEVERE, message);
    }

    public void warn(Object message) {
        log(Level.WARNING, message);
    }

    public void info(Object message) {
        log(Level.INFO, message);
    }

    public void debug(Object message) {
        log(Level.FINE, message);
    }

    public void finest(Object message) {
        log(Level.FINEST, message);
    }

    private void log(Level level, Object message) {
        if (message instanceof Throwable) {
            // A Throwable without a message is logged as "null"; the Throwable itself is passed on
            // for its stack trace.
            logger.log(level, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            logger.log(level, String.valueOf(message));
        }
    }
}
