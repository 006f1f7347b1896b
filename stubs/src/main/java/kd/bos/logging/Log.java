// Stand-in of the host platform: a log over java.util.logging, each {} filled with the next argument.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, () -> fill(message, args));
    }

    public void error(String message) {
        logger.severe(message);
    }

    private static String fill(String message, Object[] args) {
        StringBuilder filled = new StringBuilder(message);
        for (Object arg : args) {
            int at = filled.indexOf("{}");
            if (at < 0) {
                break;
            }
            filled.replace(at, at + 2, String.valueOf(arg));
        }
        return filled.toString();
    }
}
