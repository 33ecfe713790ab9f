/*
 * Turns a loaded UI description into a live Swing window by walking it as a visitor: buildUI runs
 * the base model's preBuild hook, visits the description tree, then runs postBuild, and open later
 * centers and shows the frame. Each widget visit receives the parent Swing container as data,
 * creates its component, registers it by name, visits its children with itself as the new parent,
 * and attaches itself to that parent. Action entries become Swing actions that call methods on the
 * base model by reflection and are stored in a second map. Menu items and buttons look up those
 * actions by name at the moment they are visited, so actions must be visited before the controls
 * that use them. The topLevel flag and viewName are shared across the recursive visits and decide
 * which view becomes the frame's content.
 */
package alriren.swing.build;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;
import alriren.build.AbstractBuilder;
import alriren.build.BuildException;
import alriren.build.LayoutType;
import alriren.build.MenubarType;
import alriren.build.Util;
import alriren.build.VisitableAction;
import alriren.build.VisitableBlip;
import alriren.build.VisitableBorder;
import alriren.build.VisitableButton;
import alriren.build.VisitableConstraints;
import alriren.build.VisitableDesktop;
import alriren.build.VisitableItem;
import alriren.build.VisitableLabel;
import alriren.build.VisitableLayout;
import alriren.build.VisitableMenu;
import alriren.build.VisitableMenubar;
import alriren.build.VisitableSeparator;
import alriren.build.VisitableToolbar;
import alriren.build.VisitableUi;
import alriren.build.VisitableView;
import alriren.swing.widgets.Blip;
import alriren.swing.widgets.CtrlMenuItem;
import alriren.swing.widgets.ManagedDesktopPane;

public final class SwingBuilder extends AbstractBuilder {

    static Logger logger = LoggerFactory.getLogger(SwingBuilder.class);

    /**
     * Top-level mode is set by buildUI and switched off while a view's children are visited, so
     * only the outermost views are matched against viewName.
     */
    private boolean topLevel;
    /**
     * Created lazily by buildOrGetAppFrame, so it stays null until a top-level view or getAppFrame
     * asks for it; open does nothing while it is null.
     */
    private JFrame appFrame;

    /**
     * Name of the view that becomes the frame content in top-level mode. buildUI rejects null, so
     * the equals check in the view visit never has a null receiver.
     */
    private String viewName;

    /**
     * Filled by the action visits and read by getAction; a repeated action name replaces the
     * earlier action.
     */
    private final HashMap<String, Action> actions = new HashMap<String, Action>();
    /**
     * Backs widgetAt. Every visit that has a non-null name stores its component here, and a later
     * widget with the same name replaces the earlier one.
     */
    private final HashMap<String, Component> widgets = new HashMap<String, Component>();

    /**
     * Cached by getVoidImage after the first successful load.
     */
    private ImageIcon voidImage;

    //--------------------------------------------------------------------------

    public SwingBuilder(ApplicationModel base) {
        super(base);
    }

    //--------------------------------------------------------------------------

    private void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    private boolean isTopLevel() {
        return topLevel;
    }

    //--------------------------------------------------------------------------

    @Override
    public Object getAppFrame() {
        return buildOrGetAppFrame();
    }

    @Override
    public Object getImageIcon(String name) {
        return createImageIcon(name);
    }

    /**
     * Creates the frame hidden on the first call and returns that same instance on every later
     * call.
     */
    public JFrame buildOrGetAppFrame() {
        if (null == appFrame) {
            appFrame = new JFrame();
            appFrame.setVisible(false);
        }
        return appFrame;
    }

    //--------------------------------------------------------------------------

    private void setViewName(String viewName) {
        this.viewName = viewName;
    }

    private String getViewName() {
        return viewName;
    }

    //--------------------------------------------------------------------------
    // Build.

    @Override
    public void buildUI(String name, boolean toplevel, boolean internal) throws BuildException {
        if(null == name) throw new IllegalArgumentException("Unexpected null argument for 'name'.");
        setViewName(name);
        setTopLevel(toplevel);
        try {
            // The hooks and the tree visit run in this order. Any exception from them is wrapped
            // in BuildException, while the null-name check above throws IllegalArgumentException
            // unwrapped.
            getBase().preBuild(this);
            Util.loadUI(getBase().getUI()).accept(this, null);
            getBase().postBuild(this);
        }
        catch (Exception e) {
            throw new BuildException("Failed to build UI.", e);
        }
    }

    @Override
    public void open() throws Exception {
        if (appFrame != null) {
            // The window ignores the close button itself, and the listener asks the base model to
            // close, so the model decides whether the application really ends.
            appFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            appFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                        getBase().close();
                }
            });
            // Centering uses the size set by the top-level view visit, so open must follow
            // buildUI; postOpen runs only after the frame is visible.
            centerFrame(appFrame);
            appFrame.setVisible(true);
            getBase().postOpen(this);
        }
    }

    //--------------------------------------------------------------------------
    // Visitors.

    @Override
    public Object visit(VisitableUi o, Object data) throws Exception {
        // Look-and-feel and popup settings are global to Swing, so they are applied only when
        // building the top-level UI. Four short names are mapped to full class names, and any
        // other value goes to UIManager unchanged as a class name.
        if (isTopLevel()) {
            String laf = ensure(o.getLookandfeel());
            if (null != laf) {
                if (laf.equals("Mac")) {
                    laf = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
                }
                else if (laf.equals("Metal")) {
                    laf = "javax.swing.plaf.metal.MetalLookAndFeel";
                }
                else if (laf.equals("Motif")) {
                    laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
                }
                else if (laf.equals("Windows")) {
                    laf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
                }
            }
            if (laf != null) {
                // setLookAndFeel swallows failures, so an unknown or unavailable class leaves the
                // current look-and-feel in place.
                setLookAndFeel(laf);
            }
            // A fresh shared PopupFactory is installed after the look-and-feel change and before
            // any widget is built.
            PopupFactory.setSharedInstance(new PopupFactory());
        }
        // Passes null as the data for the children, so they are visited without a parent
        // container.
        super.visit(o, null);
        return null;
    }

    @Override
    public Object visit(VisitableAction o, Object data) throws Exception {
        // An action comes either from a method name on the base model, turned into a reflective
        // call, or from a class name that is instantiated. A method name takes precedence when
        // both are given. An action that cannot be resolved is logged and not registered.
        Action action = null;
        String name;
        if (null != (name = ensure(o.getMethod()))) {

            String args = ensure(o.getArgs());
            ArrayList<String> arglist = null;
            Class<?>[] parameterTypes = null;
            Object[] parameters = null;

            Class<?>[] parameterTypes2 = null;
            Object[] parameters2 = null;

            // Splits the comma-separated string into string arguments and keeps empty positions.
            // Commas come back as tokens, so a comma at the start or right after another comma
            // adds an empty string, and a trailing comma adds one at the end. Example: "a,,b"
            // gives tokens a , , b and the list [a, "", b]; "a," gives [a, ""].
            if (null != args) {
                boolean gotarg = false;
                String sep = ",";
                StringTokenizer tokenizer = new StringTokenizer(args, ",", true);
                arglist = new ArrayList<String>();
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (",".equals(token)) {
                        if (!gotarg) {
                            arglist.add("");
                        }
                        else {
                            gotarg = false;
                        }
                    }
                    else {
                        String arg = ensure(token);
                        arglist.add(arg);
                        gotarg = true;
                    }
                }
                if (!gotarg) {
                    arglist.add("");
                }
                // Every argument is passed as a String, so the target method must declare exactly
                // this many String parameters.
                int count = arglist.size();
                parameterTypes = new Class[count];
                for (int i = 0; i < count; ++i) {
                    parameterTypes[i] = String.class;
                }
                parameters = arglist.toArray(new String[count]);
            }

            // Alternative signature with a leading ActionEvent parameter.
            parameterTypes2 = new Class[1 + (null == parameterTypes ? 0 : parameterTypes.length)];
            parameterTypes2[0] = java.awt.event.ActionEvent.class;
            parameters2 = new Object[1 + (null == parameters ? 0 : parameters.length)];
            if (null != parameterTypes) {
                System.arraycopy(parameterTypes, 0, parameterTypes2, 1, parameterTypes.length);
                System.arraycopy(parameters, 0, parameters2, 1, parameters.length);
            }

            Object base = getBase();
            Method m = null;
            // The first search walks from the base model's class up through its superclasses for
            // the plain String signature; getDeclaredMethod also finds non-public methods. When
            // the class chain runs out, m stays null and the second search starts.
            Class<?> clazz = base.getClass();
            while (true) {
                try {
                    m = clazz.getDeclaredMethod(name, parameterTypes);
                } catch (NoSuchMethodException e) {
                    if ((clazz = clazz.getSuperclass()) != null) {
                        continue;
                    }
                }
                if (null == m) {
                    // The second search repeats the walk for the ActionEvent signature. On success
                    // the arrays are swapped, so the invocation uses the longer argument list.
                    clazz = base.getClass();
                    while (true) {
                        try {
                            m = clazz.getDeclaredMethod(name, parameterTypes2);
                            parameterTypes = parameterTypes2;
                            parameters = parameters2;
                            break;
                        } catch (NoSuchMethodException e) {
                            if ((clazz = clazz.getSuperclass()) == null) { // Object class.
                                m = null;
                                break;
                            }
                            continue;
                        }
                    }
                }
                if (null != m) {
                    final Method method = m;
                    final Object[] arguments = parameters;
                    // A reference comparison tells which signature matched, because parameters is
                    // the same array as parameters2 only after the swap above.
                    final boolean actionEventSupported = (parameters == parameters2);
                    action = new AbstractAction() {
                        private static final long serialVersionUID = -4343738763991587725L;
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The control-key and double-click state of a CtrlMenuItem is copied
                            // onto the base model before the call, so the invoked method can read
                            // it. The finally block resets both flags to false after every
                            // invocation, whether it succeeds or fails.
                            final Object source = e.getSource();
                            try {
                                if (source instanceof CtrlMenuItem) {
                                    CtrlMenuItem ctrlMenuItem = (CtrlMenuItem) source;
                                    getBase().setControlDown(ctrlMenuItem.isControlDown());
                                    getBase().setDoubleClick(ctrlMenuItem.isDoubleClick());
                                }
                                if (actionEventSupported) {
                                    // The same argument array is reused for every invocation, and
                                    // slot 0 is overwritten with the current event each time.
                                    arguments[0] = e;
                                }
                                method.invoke(base, arguments);
                            } catch (Exception ex) {
                                // The failure is logged, as an error entry, only when trace is
                                // enabled. It is then rethrown unchecked because actionPerformed
                                // cannot declare checked exceptions.
                                if(logger.isTraceEnabled()) {
                                    String details = ex.getMessage();
                                    details = null == details ? "" : ": " + details;
                                    logger.error("Action runtime failure" + details, ex);
                                }
                                throw new UndeclaredThrowableException(ex);
                            } finally {
                                getBase().setControlDown(false);
                                getBase().setDoubleClick(false);
                            }
                        }
                    };
                    // The outer loop never repeats after the searches; it ends here after creating
                    // the action, or just below after the warning.
                    break;
                }
                logger.warn("Missing action method '" + name + "' - ignored.");
                break;
            }
        }
        else if (null != (name = ensure(o.getClazz()))) {
            try {
                // Loaded through this builder's class loader. The class must implement Action and
                // have an accessible no-argument constructor; otherwise the failure is logged and
                // the entry is skipped.
                action = (Action) getClass().getClassLoader().loadClass(name).newInstance();
            }
            catch(Exception ex) {
                logger.warn("Missing action class '" + name + "' - ignored.", ex);
            }
        }
        if (null != action) {
            // Stored under the entry's name, where controls later find it through getAction.
            addAction(ensure(o.getName()), action);
        }
        return null;
    }

    @Override
    public Object visit(VisitableView o, Object data) throws Exception {
        JPanel panel = null;
        String name = ensure(o.getName());
        // In top-level mode only the view named in buildUI is built and any other view returns
        // null. Below the top level every view is built.
        if(!isTopLevel() || getViewName().equals(name)) {
            // Constraints are resolved before the panel exists. A view without a layout gets a
            // default JPanel; otherwise the layout visit supplies the manager.
            Object constraints = visit((VisitableConstraints) o.getConstraints(), null);
            LayoutType layout = o.getLayout();
            panel = null == layout ? new JPanel() : new JPanel((LayoutManager) visit((VisitableLayout) layout, data));
            if (null != name) {
                addWidget(name, panel);
            }
            if (isTopLevel()) {
                // The matching top-level view becomes the frame's content pane and supplies its
                // title, size, icon and menu bar.
                JFrame frame = buildOrGetAppFrame();
                frame.setContentPane(panel);

                String title = ensure(o.getTitle());
                if (null != title) {
                    frame.setTitle(title);
                }

                // Both sizes start at -1, and if parsing the width fails the height is never
                // parsed, so both fall back. A size below zero or larger than the screen becomes
                // four fifths of the screen; on a 1920x1080 screen that is 1536x864.
                int width = -1;
                int height = -1;
                try {
                    width = Integer.parseInt(ensure(o.getWidth()));
                    height = Integer.parseInt(ensure(o.getHeight()));
                } catch (NumberFormatException e) {}
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                if (0 > width || width > screen.width) {
                    width = getDefaultMonitorWidth();
                }
                if (0 > height || height > screen.height) {
                    height = getDefaultMonitorHeight();
                }
                frame.setBounds(0, 0, width, height);

                // Boolean.valueOf yields true only for a case-insensitive "true", so a missing
                // value makes the frame fixed-size.
                boolean resizable = Boolean.valueOf(ensure(o.getResizable()));
                frame.setResizable(resizable);

                // The icon resolves against the base model's class; if it is missing, the frame
                // keeps its default icon.
                ImageIcon imageIcon = createImageIcon(ensure(o.getIcon()));
                if (null != imageIcon) {
                    frame.setIconImage(imageIcon.getImage());
                }
                MenubarType menubar = o.getMenubar();
                if (menubar instanceof VisitableMenubar) {
                    frame.setJMenuBar((JMenuBar) visit((VisitableMenubar) menubar, null));
                }
                // Replaces the panel registered above under the same name, so in top-level mode
                // widgetAt returns the frame.
                addWidget(name, frame);
            }
            else if (data instanceof Container) {
                // A nested view is added to its parent container with its own constraints.
                addLayoutComponent((Container)data, (Component)panel, constraints);
            }
            // Children are visited with topLevel off, so nested views are neither filtered by
            // viewName nor turned into frames. The previous value is restored afterwards, so
            // sibling views at the top level are still matched.
            boolean wasTopLevel = isTopLevel();
            setTopLevel(false);
            super.visit(o, panel);
            setTopLevel(wasTopLevel);
        }
        return panel;
    }

    @Override
    public Object visit(VisitableLayout o, Object data) {
        // Every layout entry yields a BorderLayout, so child constraints are expected to be
        // BorderLayout region names.
        return new BorderLayout();
    }

    /**
     * The menu bar is returned rather than attached; the top-level view visit installs it on the
     * frame.
     */
    @Override
    public Object visit(VisitableMenubar o, Object data) throws Exception {
        JMenuBar menubar = new JMenuBar();
        String name = ensure(o.getName());
        if (null != name) {
            addWidget(name, menubar);
        }
        super.visit(o, menubar);
        return menubar;
    }

    @Override
    public Object visit(VisitableMenu o, Object data) throws Exception {
        // Children are visited before this menu is attached to its parent. A menu placed directly
        // in the bar gets no icon, while a submenu gets one through setMenuItemIcon. The visit
        // returns the parent, not the menu.
        JMenu menu = new JMenu();
        String name = ensure(o.getName());
        if (null != name) {
            addWidget(name, menu);
        }
        String text = ensure(o.getText());
        if (null != text) {
            menu.setText(text);
        }
        String mnemonic = ensure(o.getMnemonic());
        if (null != mnemonic) {
            // Only the first character is used; for example "File" gives the mnemonic F.
            menu.setMnemonic(mnemonic.charAt(0));
        }
        String accel = ensure(o.getAccelerator());
        if (null != accel) {
            KeyStroke ks = KeyStroke.getKeyStroke(accel);
            if (ks != null) {
                menu.setAccelerator(ks);
            }
        }
        super.visit(o, menu);
        if (data instanceof JMenuBar) {
            ((JMenuBar)data).add(menu);
        }
        else if (data instanceof JMenu) {
            setMenuItemIcon(menu, ensure(o.getIcon()));
            ((JMenu)data).add(menu);
        }
        return data;
    }

    @Override
    public Object visit(VisitableItem o, Object data) throws Exception {
        // CtrlMenuItem carries the control-key and double-click state that the reflective actions
        // copy to the base model.
        CtrlMenuItem menuItem = new CtrlMenuItem();
        String name = ensure(o.getName());
        if (null != name) {
            addWidget(name, menuItem);
        }
        // The action is set before the icon and text because setAction overwrites the item's text
        // and icon from the action's properties. The values applied afterwards win, and the
        // action's text remains only when none is given here. A missing action disables the item.
        setMenuItemAction(menuItem, ensure(o.getAction()));
        setMenuItemIcon(menuItem, ensure(o.getIcon()));
        String text = ensure(o.getText());
        if (null != text) {
            menuItem.setText(text);
        }
        String mnemonic = ensure(o.getMnemonic());
        if (null != mnemonic) {
            menuItem.setMnemonic(mnemonic.charAt(0));
        }
        String accel = ensure(o.getAccelerator());
        if (null != accel) {
            KeyStroke ks = KeyStroke.getKeyStroke(accel);
            if (null != ks) {
                menuItem.setAccelerator(ks);
            }
        }
        // Items are attached only to a JMenu parent. Under any other parent the item is created
        // and registered but never added.
        if (data instanceof JMenu) {
            ((JMenu)data).add(menuItem);
        }
        return null;
    }

    @Override
    public Object visit(VisitableToolbar o, Object data) throws Exception {
        // Toolbars are built only inside a container; otherwise nothing is created or registered.
        if (data instanceof Container) {
            JToolBar toolbar = new JToolBar();
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, toolbar);
            }
            toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
            toolbar.setFloatable(false);
            // On any property change, including orientation, each separator is turned
            // perpendicular to the bar and capped at 2 pixels thick, with its length taken from
            // the bar's preferred size. Separators added through JToolBar.addSeparator are
            // JSeparator subclasses, so they are covered.
            toolbar.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt ) {
                    JToolBar tb = (JToolBar)evt.getSource();
                    Component[] c = tb.getComponents();
                    for( int i = 0; i < c.length; i++ ) {
                        if (c[i] instanceof JSeparator) {
                            JSeparator sep = (JSeparator)c[i];
                            if (tb.getOrientation() == SwingConstants.HORIZONTAL) {
                                sep.setOrientation(SwingConstants.VERTICAL);
                                Dimension d = new Dimension(2, tb.getPreferredSize().width);
                                sep.setMaximumSize(d);
                            }
                            else {
                                sep.setOrientation(SwingConstants.HORIZONTAL);
                                Dimension d = new Dimension(tb.getPreferredSize().height, 2);
                                sep.setMaximumSize(d);
                            }
                        }
                    }
                }
            });

            // Constraints are computed before the children are visited. The toolbar is added to
            // its parent only after all its buttons and separators are in it.
            Object constraints = visit((VisitableConstraints)o.getConstraints(), null);
            super.visit(o, toolbar);
            addLayoutComponent((Container)data, toolbar, constraints);
        }
        return null;
    }

    @Override
    public Object visit(VisitableDesktop o, Object data) throws Exception {
        if (data instanceof Container) {
            // The desktop is registered under its name, but the layout constraints go to the
            // bevel-bordered wrapper panel, with the desktop filling its center.
            JDesktopPane desktop = new ManagedDesktopPane();
            desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, desktop);
            }
            String background = ensure(o.getBackground());
            // An unrecognized or missing color name leaves the default background.
            Color color = colorForName(background);
            if (null != color) {
                desktop.setBackground(color);
            }
            Object constraints = visit((VisitableConstraints) o.getConstraints(), null);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(desktop, "Center");
            panel.setBorder(BorderFactory.createLoweredBevelBorder());
            addLayoutComponent((Container)data, panel, constraints);
        }
        return null;
    }

    @Override
    public Object visit(VisitableBlip o, Object data) throws Exception {
        if (data instanceof Container) {
            Blip blip = new Blip();
            // The blip has a fixed 16x16 preferred size and paints opaquely; an unknown foreground
            // name falls back to the fixed color below.
            blip.setPreferredSize(new Dimension(16,16));
            blip.setOpaque(true);
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, blip);
            }
            String val = ensure(o.getTooltip());
            if (null != val) {
                blip.setToolTipText(val);
            }
            String foreground = ensure(o.getForeground());
            Color color = colorForName(foreground);
            if (null == color) {
                color = new Color(0x99, 0x99, 0xCC);
            }
            blip.setForeground(color);
            Object constraints = visit((VisitableConstraints) o.getConstraints(), null);
            addLayoutComponent((Container)data, blip, constraints);
        }
        return null;
    }

    @Override
    public Object visit(VisitableButton o, Object data) throws Exception {
        if (data instanceof Container) {
            // Flat button look with no focus ring, no fill and zero margin. The change listener
            // paints the border only while the mouse hovers over the button.
            JButton button = new JButton();
            button.setFocusPainted(false);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0,0,0,0));
            button.setRolloverEnabled(true);
            button.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    JButton b = (JButton) e.getSource();
                    b.setBorderPainted(b.getModel().isRollover());
                }
            });
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, button);
            }
            // Without a registered action the button is disabled. The action is set before the
            // icon and text, so the values given here override the ones copied from the action.
            Action action = getAction(ensure(o.getAction()));
            if (null != action) {
                button.setAction(action);
            }
            else {
                button.setEnabled(false);
            }
            String val = ensure(o.getIcon());
            if (null != val) {
                button.setIcon(createImageIcon(val));
            }
            // The rollover image also serves as the pressed image.
            val = ensure(o.getRolloverIcon());
            if (null != val) {
                ImageIcon icon = createImageIcon(val);
                button.setPressedIcon(icon);
                button.setRolloverIcon(icon);
            }
            val = ensure(o.getText());
            if (null != val) {
                button.setText(val);
                // Text sits to the right of the icon, vertically centered.
                button.setHorizontalTextPosition(SwingConstants.RIGHT);
                button.setVerticalTextPosition(SwingConstants.CENTER);
            }
            val = ensure(o.getTooltip());
            if (null != val) {
                button.setToolTipText(val);
            }
            Object constraints = visit((VisitableConstraints)o.getConstraints(), null);
            addLayoutComponent((Container)data, button, constraints);
        }
        return null;
    }

    @Override
    public Object visit(VisitableLabel o, Object data) throws Exception {
        if (data instanceof Container) {
            JLabel label = new JLabel();
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, label);
            }
            String val = ensure(o.getText());
            if (null != val) {
                label.setText(val);
            }
            val = ensure(o.getIcon());
            if (null != val) {
                label.setIcon(createImageIcon(val));
            }
            Object constraints = visit((VisitableConstraints)o.getConstraints(), null);
            addLayoutComponent((Container)data, label, constraints);
        }
        return null;
    }

    @Override
    public Object visit(VisitableSeparator o, Object data) throws Exception {
        Component separator = null;
        // Toolbar separators are not registered by name because separator stays null. For menus,
        // the separator just added is read back as the last component so it can be registered.
        if (data instanceof JToolBar) {
            JToolBar toolbar = (JToolBar)data;
            toolbar.addSeparator();
        }
        else if (data instanceof JMenu) {
            JMenu menu = (JMenu)data;
            menu.addSeparator();
            separator = menu.getMenuComponent(menu.getMenuComponentCount()-1);
        }
        else if (data instanceof JPopupMenu) {
            JPopupMenu menu = (JPopupMenu)data;
            menu.addSeparator();
            separator = menu.getComponent(menu.getComponentCount()-1);
        }
        else if (data instanceof Container) {
            // Any other container gets a plain JSeparator, added without constraints.
            separator = new JSeparator();
            ((Container)data).add(separator);
        }
        if (null != separator) {
            String name = ensure(o.getName());
            if (null != name) {
                addWidget(name, separator);
            }
        }
        return null;
    }

    @Override
    public Object visit(VisitableBorder o, Object data) throws Exception {
        Object constraints;
        // Maps the region string to a BorderLayout constraint. Any other value, including null,
        // places the component in the center.
        String region = o.getRegion();
        if ("East".equals(region)) {
            constraints = BorderLayout.EAST;
        }
        else if ("North".equals(region)) {
            constraints = BorderLayout.NORTH;
        }
        else if ("South".equals(region)) {
            constraints = BorderLayout.SOUTH;
        }
        else if ("West".equals(region)) {
            constraints = BorderLayout.WEST;
        }
        else {
            constraints = BorderLayout.CENTER;
        }
        return constraints;
    }

    //--------------------------------------------------------------------------

    protected void addLayoutComponent(Container container, Component component, Object constraints) {
        // Null constraints use the container's default add, which under a BorderLayout also places
        // the component in the center.
        if (null != constraints) {
            container.add(component, constraints);
        }
        else {
            container.add(component);
        }
    }

    /**
     * Case-insensitive lookup in a fixed table of thirteen AWT colors; for example "DarkGray"
     * returns Color.darkGray. A null or unknown name returns null, which callers treat as no
     * color.
     */
    private Color colorForName(String name) {
        Object[][] colors = {
                { "black", Color.black },
                { "blue", Color.blue },
                { "cyan", Color.cyan },
                { "darkGray", Color.darkGray },
                { "gray", Color.gray },
                { "green", Color.green },
                { "lightGray", Color.lightGray },
                { "magenta", Color.magenta },
                { "orange", Color.orange },
                { "pink", Color.pink },
                { "red", Color.red },
                { "white", Color.white },
                { "yellow", Color.yellow }
        };
        for (Object[] color : colors) {
            if (((String)color[0]).equalsIgnoreCase(name)) {
                return (Color)color[1];
            }
        }
        return null;
    }

    /**
     * Loads and instantiates the class, then asks whether it is supported on the current platform.
     * Any failure, such as a missing class or a class that is not a LookAndFeel, yields false.
     */
    protected boolean isAvailableLookAndFeel(String laf) {
        try {
            Class<?> lafClass = getClass().getClassLoader().loadClass(laf);
            LookAndFeel newLAF = (LookAndFeel) lafClass.newInstance();
            return newLAF.isSupportedLookAndFeel();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Exceptions are swallowed, so a failed switch keeps the current look-and-feel without notice.
     */
    public void setLookAndFeel(String laf) {
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
        }
    }

    /**
     * Also refreshes the UI delegates of every component in c's tree, so an already built window
     * picks up the new look. If setting the look-and-feel fails, the refresh is skipped.
     */
    public void updateLookAndFeel(String laf, Component c) {
        try {
            UIManager.setLookAndFeel(laf);
            SwingUtilities.updateComponentTreeUI(c);
        } catch (Exception e) {
        }
    }

    /**
     * A missing action leaves the item visible but disabled; getAction has already logged a
     * warning.
     */
    protected void setMenuItemAction(JMenuItem menuItem, String name) {
        Action action = getAction(name);
        if (null != action) {
            menuItem.setAction(action);
        }
        else {
            menuItem.setEnabled(false);
        }
    }

    /**
     * An item without its own icon gets the shared void image, provided it loads, so such items
     * still receive an icon.
     */
    protected void setMenuItemIcon(JMenuItem menuItem, String name) {
        ImageIcon imageIcon = createImageIcon(name);
        if (null == imageIcon) {
            imageIcon = getVoidImage();
        }
        if (null != imageIcon) {
            menuItem.setIcon(imageIcon);
        }
    }

    //--------------------------------------------------------------------------
    // Name service for interactions.

    void addWidget(String name, Component widget) {
        // A duplicate name replaces the earlier entry.
        widgets.put(name, widget);
    }

    @Override
    public Object widgetAt(String name) {
        // Returns null for unknown names.
        return widgets.get(name);
    }

    //--------------------------------------------------------------------------
    // Name service for actions.

    void addAction(String name, Action action) {
        // A duplicate name replaces the earlier action.
        actions.put(name, action);
    }

    public Action getAction(String name) {
        // A null name counts as missing. Every miss, including null, logs a warning and returns
        // null.
        Action action = null == name ? null : actions.get(name);
        if (null == action) {
            logger.warn("Missing action '" + name + "' - ignored.");
        }
        return action;
    }

    //--------------------------------------------------------------------------
    // Utilities.

    public ImageIcon createImageIcon(String name, Class<?> clazz) {
        // A null name returns null without touching the class.
        if (null == name) {
            return null;
        }
        ImageIcon icon = null;

        // Class.getResource resolves the name relative to clazz's package unless it starts with a
        // slash. A missing resource yields null, and exceptions from loading the image are
        // swallowed.
        URL url = clazz.getResource(name);
        if (null != url) {
            try {
                icon = new ImageIcon(url);
            }
            catch(Exception e) {
            }
        }
        return icon;
    }

    public ImageIcon createImageIcon(String name) {
        // Icons resolve relative to the base model's class, so their resources sit beside the
        // application model.
        return createImageIcon(name, getBase().getClass());
    }

    protected ImageIcon getVoidImage() {
        if (voidImage == null) {
            // Loaded relative to this builder's class. If it is missing the field stays null and
            // the load is retried on each call.
            voidImage = createImageIcon("void.gif", this.getClass());
        }
        return voidImage;
    }

    protected void centerFrame(JFrame frame) {
        // Example: a 1920x1080 screen and a 1536x864 frame give the location (192, 108). A frame
        // larger than the screen gets a negative origin.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension comp = frame.getSize();
        frame.setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
    }

    protected static int getScreenWidth() {
        try {
            // Any Throwable from the toolkit falls back to 800 pixels wide; the height below falls
            // back to 600.
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        } catch (Throwable t) { // java.awt.HeadlessException
        }
        return 800;
    }

    protected static int getScreenHeight() {
        try {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        } catch (Throwable t) { // java.awt.HeadlessException
        }
        return 600;
    }

    protected static int getDefaultMonitorWidth() {
        // Multiplies before the integer division, so 800 gives 640 and 1920 gives 1536.
        return 4 * getScreenWidth() / 5;
    }

    protected static int getDefaultMonitorHeight() {
        return 4 * getScreenHeight() / 5;
    }
}
