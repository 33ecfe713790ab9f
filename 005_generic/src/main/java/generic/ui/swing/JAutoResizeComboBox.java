package generic.ui.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A combo box whose popup list is at least as wide as its widest entry, however narrow the combo
 * box itself is.
 */
public class JAutoResizeComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = -3329361349914307424L;

	/** True while the combo box lays out its own children, which must see the real size. */
	private boolean layingOut;

	public JAutoResizeComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	@Override
	public void doLayout() {
		try {
			// The flag is cleared in finally, so an exception during layout cannot leave getSize()
			// stuck at the unwidened size.
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	/**
	 * The popup takes its width from this size when it opens, so the width is widened to the
	 * widest entry here.
	 */
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		// Layout sees the real width; otherwise the children would be placed beyond the box's
		// bounds.
		if (!layingOut && isShowing()) {
			size.width = Math.max(size.width, getPopupWidth());
		}
		return size;
	}

	/**
	 * Returns the width that shows every entry in full.
	 */
	protected int getPopupWidth() {
		// This throwaway list serves only as the renderer's list argument for measuring entries.
		JList<E> list = new JList<E>();
		ListCellRenderer<? super E> renderer = getRenderer();
		int width = 0;
		for (int i = 0; i < getItemCount(); i++) {
			width = Math.max(width, renderer.getListCellRendererComponent(list, getItemAt(i), i, false, false)
					.getPreferredSize().width);
		}
		Insets insets = getInsets();
		// The scroll bar width keeps the widest entry from being covered when the list scrolls.
		// For example, a 120-pixel entry with insets 2 + 2 and a 17-pixel bar gives 141.
		return width + insets.left + insets.right + UIManager.getInt("ScrollBar.width");
	}
}
