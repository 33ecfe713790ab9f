/*
 * Static error reporting: a message alone goes only to Global.err, a message with a throwable is
 * also logged at error level, and fatal reports and then ends the JVM with status 1.
 * String.valueOf turns a null message into the text "null".
 */
package perla8;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;

public final class PERLAErrorHandler {

    static Logger logger = LoggerFactory.getLogger(PERLAErrorHandler.class);

    private PERLAErrorHandler() {
    }

    public static void handle(Object message) {
        Global.err(String.valueOf(message));
    }

    public static void handle(Object message, Throwable throwable) {
        String messageText = String.valueOf(message);
        logger.error(messageText, throwable);
        Global.err(messageText, throwable);
    }

    public static void fatal(Object message, Throwable throwable) {
        handle(message, throwable);
        System.exit(1);
    }

}
