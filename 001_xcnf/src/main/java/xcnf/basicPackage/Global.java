package xcnf.basicPackage;

import java.awt.GraphicsEnvironment;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * application wide state of an xcnf program: main frame, default context, online switch and the
 * error reporting shown to the user
 */
public final class Global {
    private static final Logger LOGGER = LoggerFactory.getLogger(Global.class);

    /** name of the application chosen in the main frame */
    public static String appName;

    /** true: view descriptions come from the database, false: from generated metadata */
    public static boolean isOnline = true;

    /** true: errors are only logged (batch and command line), no dialog */
    public static boolean suppressErrMsg;

    private static JFrame mainFrame;

    private static ViewContext viewContext;

    /**
     * process exit status of the command line programs
     */
    public enum ExitType {
        /**
         * On most systems ERROR's -1 reaches the shell as 255.
         */
        NORMAL(0), FAULT(1), ERROR(-1);

        private final int statusCode;

        ExitType(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * fatal error of the framework; callers skip the current item
     */
    public static class Error extends java.lang.Error {
        private static final long serialVersionUID = 1L;

        public Error(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * reports uncaught exceptions through {@link Global#err(String, Throwable)}
     */
    public static class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            err("Unerwarteter Fehler im Thread " + t.getName(), e);
        }
    }

    private Global() {
    }

    public static void err(String message) {
        err(message, null);
    }

    public static void err(Throwable t) {
        err(null, t);
    }

    /**
     * logs the error and shows it to the user unless {@link #suppressErrMsg} is set or there is no
     * screen
     *
     * @param message text for the user, may be null
     * @param t cause, may be null
     */
    public static void err(String message, Throwable t) {
        LOGGER.error(message == null ? "error" : message, t);
        // Logging comes first, so batch and headless runs record the error even though no dialog
        // is shown.
        if (suppressErrMsg || GraphicsEnvironment.isHeadless()) {
            return;
        }
        StringBuilder text = new StringBuilder(message == null ? "Fehler" : message);
        // Each cause in the chain adds one line; a cause without a message shows its class name.
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            text.append('\n').append(cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage());
        }
        // mainFrame may still be null; JOptionPane then uses a default parent.
        Runnable show = () -> JOptionPane.showMessageDialog(mainFrame, text.toString(), "Fehler",
                JOptionPane.ERROR_MESSAGE);
        // Swing components must be used on the event dispatch thread, so other threads queue the
        // dialog.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /** @return format of date and time values in the text exports */
    public static DateFormat getDateTimeFormat() {
        // This creates a new instance on every call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    }

    /** @return version from the manifest of the xcnf classes, "SNAPSHOT" without one */
    public static String getImplementationVersion() {
        String version = Global.class.getPackage().getImplementationVersion();
        // Without a manifest entry, for example when running from class folders, the version is
        // SNAPSHOT.
        return version == null ? "SNAPSHOT" : version;
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(JFrame frame) {
        mainFrame = frame;
        // a program with a main window reports what its threads do not catch to the user
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
        }
    }

    /** @return the context of the program, as set by {@link #setViewContext(ViewContext)} */
    public static ViewContext getViewContext() {
        return viewContext;
    }

    public static void setViewContext(ViewContext context) {
        viewContext = context;
    }
}
