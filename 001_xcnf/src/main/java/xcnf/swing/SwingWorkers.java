package xcnf.swing;

import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;

/**
 * runs a function off the event dispatch thread and returns its result to the caller, who waits;
 * the event thread keeps painting meanwhile and, after a delay, shows a modal wait dialog. Called
 * outside the event thread the function simply runs in the calling thread.
 */
public final class SwingWorkers {
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingWorkers.class);

    /**
     * Work that ends within 500 ms shows no dialog.
     */
    private static final long DIALOG_DELAY_MILLIS = 500L;

    private static final String CANCEL = "Abbrechen";

    /**
     * work done in the background
     */
    public interface Function<I, O> {
        O apply(I input) throws Exception;
    }

    /**
     * makes the dialog of {@link SwingWorkers#doInBackgroundVerboseCancellable}
     */
    public interface ProgressDialogFactory {
        /**
         * @param owner parent window, may be null
         * @param cancel runs when the user cancels
         * @return the dialog, not yet visible, that shows what the function reports
         */
        ProgressDialog create(Window owner, Runnable cancel);
    }

    /**
     * dialog showing the messages a function reports to it
     */
    public interface ProgressDialog extends ProgressTracker {
        JDialog getDialog();
    }

    private SwingWorkers() {
    }

    public static <O> O doInBackground(Function<Void, O> f) throws ExecutionException, InterruptedException {
        return run(f, null, waitDialog(false), DIALOG_DELAY_MILLIS);
    }

    public static <O> O doInBackgroundCancellable(Function<Void, O> f) throws CancellationException,
            ExecutionException, InterruptedException {
        return run(f, null, waitDialog(true), DIALOG_DELAY_MILLIS);
    }

    /**
     * like {@link #doInBackgroundCancellable(Function)}, the function reports to the dialog of the
     * factory (outside the event thread to the log)
     */
    public static <O> O doInBackgroundVerboseCancellable(Function<ProgressTracker, O> f, long dialogDelayMillis,
            ProgressDialogFactory factory) throws CancellationException, ExecutionException, InterruptedException {
        if (!inEventThread()) {
            // Outside the event thread no dialog is made, messages go to the log at info level,
            // and the delay is not used.
            return run(f, LOGGER::info, null, 0);
        }
        // run makes the dialog before it starts the worker thread, so the function always sees
        // dialog[0] set.
        final ProgressDialog[] dialog = new ProgressDialog[1];
        return run(input -> f.apply(dialog[0]), null, task -> {
            // cancel(true) interrupts the worker thread.
            dialog[0] = factory.create(Global.getMainFrame(), () -> task.cancel(true));
            return dialog[0].getDialog();
        }, dialogDelayMillis);
    }

    private interface DialogMaker {
        JDialog make(FutureTask<?> task);
    }

    /** plain wait dialog, with a cancel button if cancellable */
    private static DialogMaker waitDialog(boolean cancellable) {
        return task -> {
            // With an empty options array the pane shows no button.
            Object[] options = cancellable ? new Object[] { CANCEL } : new Object[0];
            JOptionPane pane = new JOptionPane("Bitte warten ...", JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION, null, options);
            JDialog dialog = pane.createDialog(Global.getMainFrame(), "In Arbeit");
            // The window cannot be closed, so the dialog ends only with the work.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
                // The pane's value changes to the option text when its button is pressed.
                if (CANCEL.equals(e.getNewValue())) {
                    task.cancel(true);
                }
            });
            return dialog;
        };
    }

    private static boolean inEventThread() {
        // A headless run counts as outside the event thread: there are no dialogs, and the
        // function runs in the caller's thread.
        return SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless();
    }

    private static <I, O> O run(Function<I, O> f, I input, DialogMaker dialogMaker, long delay)
            throws ExecutionException, InterruptedException {
        if (!inEventThread()) {
            // The function runs through a FutureTask here too, so its exceptions come out as
            // ExecutionException on both paths.
            FutureTask<O> task = new FutureTask<>(() -> f.apply(input));
            task.run();
            return task.get();
        }
        // enter() blocks this call but keeps dispatching events, so painting, the timer and the
        // dialog go on while the worker runs.
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        final JDialog[] dialog = new JDialog[1];
        // done() runs once, after a result, an exception or a cancel.
        final FutureTask<O> task = new FutureTask<O>(() -> f.apply(input)) {
            @Override
            protected void done() {
                // posted to the event queue, so it runs inside loop.enter() below
                SwingUtilities.invokeLater(() -> {
                    // The dialog is disposed even if it was never shown.
                    dialog[0].dispose();
                    loop.exit();
                });
            }
        };
        // The dialog is made before the worker starts and is shown only by the timer.
        dialog[0] = dialogMaker.make(task);
        Timer timer = new Timer((int) delay, e -> {
            // Work that has already finished shows no dialog.
            if (!task.isDone()) {
                dialog[0].setVisible(true);
            }
        });
        timer.setRepeats(false);
        timer.start();
        new Thread(task, "xcnf-worker").start();
        loop.enter();
        // The timer is stopped because it is not needed once the work has ended.
        timer.stop();
        // This returns the result, or throws ExecutionException carrying the function's exception,
        // or CancellationException after a cancel.
        return task.get();
    }
}
