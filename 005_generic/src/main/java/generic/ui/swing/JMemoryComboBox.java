/*
 * Combo box that keeps a most-recent-first list capped at memsize entries, with addItem moving
 * each added value to the top and selecting it.
 */
package generic.ui.swing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class JMemoryComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = -2417147096067332976L;
	public static final int DEFAULT_MAX_MEM_SIZE = 16;

	protected int memsize = DEFAULT_MAX_MEM_SIZE;

	public JMemoryComboBox() {
		super();
	}

	public JMemoryComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	public JMemoryComboBox(E[] items) {
		super(items);
	}

	public JMemoryComboBox(Vector<E> vector) {
		super(vector);
	}

	public final void setMemsize(int memsize) {
		this.memsize = memsize;
	}

	public final int getMemsize() {
		return memsize;
	}

	/**
	 * Removing first makes a repeated value move to the front instead of appearing twice; example:
	 * with memsize 16 and 16 entries, a new value drops the last entry.
	 */
	public void addItem(E item) {
		removeItem(item);
		if (getItemCount() == memsize) {
			removeItemAt(getItemCount() - 1);
		}
		insertItemAt(item, 0);
		setSelectedItem(getItemAt(0));
	}
}
