/*
 * A menu item that records, on each mouse press, whether the Control key was held and whether the
 * press was part of a multi-click, so handlers of the item's action can read these as state. Each
 * constructor passes its arguments on to JMenuItem and attaches the same press listener. Swing
 * fires a menu item's action on release, which comes after the press, so the flags describe the
 * click being handled.
 */
package alriren.swing.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public final class CtrlMenuItem extends JMenuItem
{
	private static final long serialVersionUID = 1L;

    // pumping events is one thing, but sometimes
    // we need state info
    private boolean controlDown;
    /**
     * Neither flag is ever reset, so an activation from the keyboard reads whatever the last mouse
     * press left.
     */
    private boolean doubleClick;

    public CtrlMenuItem()
    {
        super();
        addMouseListener(new MouseAdapter()
        {
            // getClickCount counts presses in quick succession. A first press gives 1, which sets
            // false, and the second press of a double click gives 2, which sets true.
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    public CtrlMenuItem(String text)
    {
        super(text);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    public CtrlMenuItem(String text, int mnemonic)
    {
        super(text, mnemonic);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    public CtrlMenuItem(Action action)
    {
        super(action);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    public CtrlMenuItem(Icon icon)
    {
        super(icon);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    public CtrlMenuItem(String text, Icon icon)
    {
        super(text, icon);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                setDoubleClick(evt.getClickCount() > 1);
                setControlDown(evt.isControlDown());
            }
        });
    }

    /**
     * The setters are public, so callers may clear or force the flags between presses.
     */
    public void setControlDown(boolean controlDown)
    {
        this.controlDown = controlDown;
    }

    public boolean isControlDown()
    {
        return controlDown;
    }

    public void setDoubleClick(boolean doubleClick)
    {
        this.doubleClick = doubleClick;
    }

    public boolean isDoubleClick()
    {
        return doubleClick;
    }
}
