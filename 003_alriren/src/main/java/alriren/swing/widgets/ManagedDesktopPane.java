/*
 * A desktop pane that cascades its internal frames by listening to its own container events. It
 * places each newly added frame 20 pixels right and down for every frame it already tracks. It
 * keeps tracking that frame until the frame reports it has closed.
 */
package alriren.swing.widgets;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * A simple {@link JDesktopPane} that can manage its internal frames
 *
 */
public class ManagedDesktopPane extends JDesktopPane implements ContainerListener, InternalFrameListener
{
	private static final long serialVersionUID = 1L;
	private static final int X_OFFSET = 20;
	private static final int Y_OFFSET = 20;

	private final Set<JInternalFrame> frames;

	public ManagedDesktopPane()
	{
		super();
		frames = new HashSet<JInternalFrame>();
		addContainerListener(this);
	}

	public void componentAdded(ContainerEvent e)
	{
		Component c = e.getChild();

		if (c instanceof JInternalFrame)
		{
			// The set check keeps a frame that is added again from being moved or getting a second
			// listener.
			if (!frames.contains(c))
			{
				// With two frames tracked, the third goes to (40, 40). After a close the count
				// drops, so the next frame can land on an occupied spot.
				int currentFrameCount = frames.size();

				JInternalFrame iframe = (JInternalFrame) c;
				iframe.addInternalFrameListener(this);
				iframe.setLocation(X_OFFSET * currentFrameCount, Y_OFFSET * currentFrameCount);
				frames.add(iframe);
			}
		}
	}

	/**
	 * Removal from the pane does not untrack a frame. Only a close does.
	 */
	public void componentRemoved(ContainerEvent e)
	{
	}

	public void internalFrameActivated(InternalFrameEvent e)
	{
	}

	/**
	 * The pane drops its listener and stops counting the frame, which frees its slot for later
	 * placements.
	 */
	public void internalFrameClosed(InternalFrameEvent e)
	{
		JInternalFrame frame = e.getInternalFrame();
		frame.removeInternalFrameListener(this);
		frames.remove(frame);
	}

	public void internalFrameClosing(InternalFrameEvent e)
	{
	}

	public void internalFrameDeactivated(InternalFrameEvent e)
	{
	}

	public void internalFrameDeiconified(InternalFrameEvent e)
	{
	}

	public void internalFrameIconified(InternalFrameEvent e)
	{
	}

	public void internalFrameOpened(InternalFrameEvent e)
	{
	}
}
