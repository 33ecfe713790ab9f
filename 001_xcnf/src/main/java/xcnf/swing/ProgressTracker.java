package xcnf.swing;

/**
 * receives the progress messages of a background function (shown by a verbose progress dialog)
 */
public interface ProgressTracker {
    /**
     * One message per call; the verbose dialog shows each message on its own line.
     */
    void log(String message);
}
