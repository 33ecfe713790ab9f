/*
 * Stand-in for the WFG GIS host program, not the real GIS: the dialog its windows are shown in.
 */
package wfg.stub;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

/**
 * Shows a component in a modeless dialog owned by the window given to show(owner), so the
 * component stays usable while that owner is a modal dialog. A new owner gets a new dialog.
 */
class OwnedDialog {

	private final Component content;
	private final String title;
	private final Dimension size;
	private final Runnable onClosing;
	private JMenuBar menuBar;
	private JDialog dialog;

	OwnedDialog(Component content, String title, Dimension size, Runnable onClosing) {
		this.content = content;
		this.title = title;
		this.size = size;
		this.onClosing = onClosing;
	}

	void setMenuBar(JMenuBar menuBar) {
		this.menuBar = menuBar;
		if (dialog != null) dialog.setJMenuBar(menuBar);
	}

	void show(Window owner) {
		if (dialog != null && dialog.getOwner() != owner && !isOwnedByDialog(owner)) {
			dialog.getContentPane().remove(content);
			dialog.dispose();
			dialog = null;
		}
		if (dialog == null) {
			dialog = new JDialog(owner, title);
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (onClosing != null) onClosing.run();
					hide();
				}
			});
			dialog.setJMenuBar(menuBar);
			dialog.getContentPane().add(content);
			dialog.setSize(size);
			dialog.setLocationRelativeTo(owner);
		}
		dialog.setVisible(true);
		dialog.toFront();
	}

	/** A window owned by this dialog would be closed with it, so it does not become the owner. */
	private boolean isOwnedByDialog(Window owner) {
		for (Window w = owner; w != null; w = w.getOwner()) {
			if (w == dialog) return true;
		}
		return false;
	}

	void hide() {
		if (dialog != null) dialog.setVisible(false);
	}
}
