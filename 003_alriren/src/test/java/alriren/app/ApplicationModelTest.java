package alriren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alriren.build.BuildException;
import alriren.build.Builder;
import alriren.swing.WindowsListManager;
import alriren.swing.widgets.Blip;

/** Opens a main window from a UI descriptor of its own, as PERLA opens perla.xml. */
public class ApplicationModelTest {

    /**
     * 'lostitem' names the action 'lost', which is not declared, and the test expects it disabled.
     * args 'a,,b' passes three strings with an empty middle one. ${app} comes from the property
     * and ${app.version} from the system property set in display().
     */
    static final String UI = "<ui lookandfeel='Metal'>"
        + "<property name='app' value='Probe'/>"
        + "<action name='hello' method='sayHello' args='Welt'/>"
        + "<action name='event' method='onEvent' args='a,,b'/>"
        + "<view name='main' title='${app} ${app.version}' width='700' height='450' resizable='true'>"
        + "<layout/>"
        + "<menubar><menu name='filemenu' text='Datei' mnemonic='D'>"
        + "<item name='helloitem' action='hello' text='Hallo'/><separator name='sep'/>"
        + "<item name='eventitem' action='event' text='Ereignis'/>"
        + "<item name='lostitem' action='lost' text='Fehlt'/></menu>"
        + "<menu name='windowsmenu' text='Fenster'/></menubar>"
        + "<toolbar name='toolbar'><constraints><border region='North'/></constraints>"
        + "<button name='hellobutton' action='hello' text='Hallo'/><separator/>"
        + "<label name='status' text='Bereit'/><blip name='blip' foreground='green'/></toolbar>"
        + "<desktop name='desktop' background='gray'><constraints><border region='Center'/></constraints></desktop>"
        + "</view></ui>";

    /** Model with the bound methods; its base class holds the one with an ActionEvent. */
    public static class Model extends BaseModel {
        final URL ui;
        WindowsListManager windows;

        Model(URL ui) {
            this.ui = ui;
        }

        @Override
        public URL getUI() {
            return ui;
        }

        public void sayHello(String who) {
            calls.add("hello " + who);
        }

        @Override
        public void postBuild(Builder builder) throws Exception {
            // Runs after the build, so the desktop and the "Fenster" menu can be looked up by
            // their descriptor names.
            windows = new WindowsListManager((JDesktopPane) builder.widgetAt("desktop"),
                (JMenu) builder.widgetAt("windowsmenu")).init();
        }
    }

    /**
     * onEvent lives in the base class, so methods bound by name are also found when inherited. Its
     * leading ActionEvent parameter receives the event ahead of the args.
     */
    public abstract static class BaseModel extends ApplicationModel {
        final List<String> calls = new ArrayList<String>();

        public void onEvent(ActionEvent e, String a, String empty, String b) {
            calls.add(e.getActionCommand() + ":" + a + "|" + empty + "|" + b);
        }
    }

    @TempDir
    Path dir;

    @BeforeEach
    void display() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // Must be set before open(), or the title does not expand to "Probe 1.0".
        System.setProperty("app.version", "1.0");
    }

    URL write(String xml) throws Exception {
        Path file = dir.resolve("ui.xml");
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
        return file.toUri().toURL();
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void opensTheMainWindowAndCallsTheModelMethodOfAnItem() throws Exception {
        Model model = new Model(write(UI));
        Exception[] failure = new Exception[1];
        // open() runs on the event thread. A Runnable cannot throw checked exceptions, so the
        // failure is carried out in the array and rethrown on the test thread.
        onEdt(() -> {
            try {
                model.open();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (null != failure[0]) {
            throw failure[0];
        }
        JFrame frame = assertInstanceOf(JFrame.class, model.widgetAt("main"));
        try {
            assertTrue(frame.isShowing());
            assertEquals("Probe 1.0", frame.getTitle());
            assertEquals(2, frame.getJMenuBar().getMenuCount());
            JDesktopPane desktop = assertInstanceOf(JDesktopPane.class, model.widgetAt("desktop"));
            assertEquals(Color.gray, desktop.getBackground());
            assertEquals(Color.green, assertInstanceOf(Blip.class, model.widgetAt("blip")).getForeground());
            assertFalse(((JMenuItem) model.widgetAt("lostitem")).isEnabled());

            JMenuItem item = (JMenuItem) model.widgetAt("helloitem");
            JMenuItem eventItem = (JMenuItem) model.widgetAt("eventitem");
            onEdt(() -> {
                item.doClick();
                eventItem.doClick();
            });
            // The action command is the item text "Ereignis". The empty arg arrives as "", not
            // null, which would print as "null".
            assertEquals(List.of("hello Welt", "Ereignis:a||b"), model.calls);

            // The window list of the "Fenster" menu follows the frames of the desktop.
            onEdt(() -> {
                JInternalFrame iframe = new JInternalFrame("Messwerte", true, true);
                iframe.setBounds(20, 20, 300, 200);
                desktop.add(iframe);
                iframe.setVisible(true);
                // A frame kept hidden on the desktop is not listed.
                desktop.add(new JInternalFrame("Verborgen"));
            });
            // An empty round on the event thread lets the events queued by the adds run before the
            // menu is read.
            onEdt(() -> { });
            JMenu windowsMenu = (JMenu) model.widgetAt("windowsmenu");
            assertEquals(1, windowsMenu.getMenuComponentCount());
            assertEquals("Messwerte", ((JMenuItem) windowsMenu.getMenuComponent(0)).getText());
        } finally {
            // Disposed in finally, so a failed assertion does not leave the frame open for later
            // tests.
            onEdt(frame::dispose);
        }
    }

    @Test
    void aBrokenDescriptorFailsToOpen() throws Exception {
        // The descriptor has unclosed elements. open() reports the build failure as an
        // ApplicationException whose cause is the BuildException.
        Model model = new Model(write("<ui><view name='main'>"));
        ApplicationException e = assertThrows(ApplicationException.class, model::open);
        assertInstanceOf(BuildException.class, e.getCause());
    }
}
