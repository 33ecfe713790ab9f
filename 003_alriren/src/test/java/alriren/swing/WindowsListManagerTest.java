/*
 * Drives WindowsListManager with a real desktop pane and menu. Twelve frames are added and shown,
 * two of the first ones are closed, and then the texts of the menu items are read back. Every
 * change to Swing state runs inside invokeAndWait, so the menu is read only after the event thread
 * has handled that change.
 */
package alriren.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The "Fenster" menu lists ten frames and offers the rest under "Weitere Fenster...". */
class WindowsListManagerTest {

    @Test
    void closingListedFramesListsAllThatAreLeft() throws Exception {
        // Real internal frames and menus need a display, so without one the test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JDesktopPane desktop = new JDesktopPane();
        JMenu menu = new JMenu("Fenster");
        List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
        SwingUtilities.invokeAndWait(() -> {
            // The manager is set up before any frame exists, so every frame added below is one it
            // can react to.
            new WindowsListManager(desktop, menu).init();
            for (int i = 0; i < 12; i++) {
                // The arguments after the title make the frame resizable and closable, which the
                // close actions below need.
                JInternalFrame frame = new JInternalFrame("F" + i, true, true);
                frames.add(frame);
                desktop.add(frame);
                frame.setVisible(true);
            }
        });
        // The empty task returns only after the event thread has handled everything queued while
        // the first block ran.
        SwingUtilities.invokeAndWait(() -> { });
        // Twelve frames give ten listed items at indices 0 to 9, so the overflow item is the
        // eleventh component.
        assertEquals("Weitere Fenster...", ((JMenuItem) menu.getMenuComponent(10)).getText());

        // The first frames are listed; closing two of them leaves ten, all listed.
        SwingUtilities.invokeAndWait(() -> {
            // doDefaultCloseAction acts as the close button does, so the manager sees the same
            // events as from a user.
            frames.get(0).doDefaultCloseAction();
            frames.get(1).doDefaultCloseAction();
        });
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            listed.add(((JMenuItem) menu.getMenuComponent(i)).getText());
        }
        // The check uses a set because the test fixes which frames are listed, not their order.
        assertEquals(Set.of("F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11"), new HashSet<String>(listed));
        // The size check catches duplicates that the set would hide, and it also shows the
        // overflow item has gone.
        assertEquals(10, listed.size());
    }
}
