/*
 * Combo box model that wraps every entry in a ComboBoxItem, where a null value marks a separator
 * line. The renderer from createSeparatorFeaturedListCellRenderer draws those entries as a
 * JSeparator, and setSelectedItem refuses to land on them, stepping to the neighbouring entry in
 * the direction the selection moved. Entries live in the entries list, and selectedItem only ever
 * holds null or a wrapper.
 */
package generic.ui.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;

public class SeparatorFeaturedComboBoxModel extends AbstractListModel implements MutableComboBoxModel {

	private static final long serialVersionUID = 3465858659801163573L;

	public final class ComboBoxItem {

		protected final Object delegate;

		private ComboBoxItem(Object delegate) {
			this.delegate = delegate;
		}

		public Object getDelegate() {
			return delegate;
		}

		/**
		 * Position is found by identity, since equals is not overridden, so two wrappers of the
		 * same value keep distinct indices; the result is -1 once the wrapper is removed.
		 */
		public int getIndex() {
			return entries.indexOf(this);
		}

		@Override
		public String toString() {
			return delegate == null ? "null" : delegate.toString();
		}
	}

	protected List<ComboBoxItem> entries;
	protected Object selectedItem;

	public SeparatorFeaturedComboBoxModel() {
		entries = new ArrayList<ComboBoxItem>();
	}

	public SeparatorFeaturedComboBoxModel(Object[] items) {
		entries = new ArrayList<ComboBoxItem>(items.length);
		for (int i = 0, c = items.length; i < c; i++) {
			addComoBoxEntry(items[i]);
		}
		if (getSize() > 0) {
			setSelectedItem(getElementAt(0));
		}
	}

	public static ListCellRenderer createSeparatorFeaturedListCellRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = -8004740285521672753L;
			private final JSeparator SEPARATOR = new JSeparator();

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// A wrapper with a null value is a separator and gets the shared JSeparator;
				// everything else is drawn as usual from the wrapper's toString.
				return (value instanceof ComboBoxItem &&
				        ((ComboBoxItem) value).getDelegate() == null) ? SEPARATOR
						: super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);

			}
		};
	}

	public void addComoBoxEntry(Object anObject) {
		ComboBoxItem item = makeItem(anObject);
		entries.add(item);
	}

	public void addComoBoxEntryAt(int index, Object anObject) {
		ComboBoxItem item = makeItem(anObject);
		entries.add(index, item);
	}

	protected ComboBoxItem makeItem(Object anObject) {
		return new ComboBoxItem(anObject);
	}

	@Override
	public void setSelectedItem(Object selectedItem) {
		// Only ComboBoxItem arguments are accepted; anything else leaves the selection unchanged
		// and fires nothing.
		if (selectedItem instanceof ComboBoxItem) {
			if (((ComboBoxItem) selectedItem).getDelegate() == null) {
				if (this.selectedItem != null) {
					// Example: moving from index 2 onto a separator at 3 recurses to index 4, and
					// moving up from 4 onto 3 goes to 2; at either end of the list, or with
					// nothing selected before, the selection stays as it was.
					int oldIndex = ((ComboBoxItem) this.selectedItem).getIndex();
					int newIndex = ((ComboBoxItem) selectedItem).getIndex();
					if (newIndex < oldIndex) {
						if (newIndex - 1 >= 0) {
							setSelectedItem(getElementAt(newIndex - 1));
						}
					} else if (newIndex > oldIndex) {
						if (newIndex + 1 < getSize()) {
							setSelectedItem(getElementAt(newIndex + 1));
						}
					}
				}
			} else {
				this.selectedItem = selectedItem;
			}
			// Listeners get indexes -1, -1, the usual signal that the selection changed rather
			// than the entries.
			super.fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public int getSize() {
		return entries.size();
	}

	@Override
	public Object getElementAt(int index) {
		return entries.get(index);
	}

	@Override
	public void addElement(Object anObject) {
		addComoBoxEntry(anObject);
		fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		if (getSize() == 1 && (getSelectedItem() == null) && (anObject != null)) {
			setSelectedItem(anObject);
		}
	}

	@Override
	public void removeElement(Object anObject) {
		int index = -1;
		for (int i = 0, c = getSize(); i < c; i++) {
			ComboBoxItem item = entries.get(i);
			// Matching is by the wrapped value's equals, and only the first match is removed.
			if (anObject.equals(item.getDelegate())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			removeElementAt(index);
		}
	}

	@Override
	public void insertElementAt(Object anObject, int index) {
		addComoBoxEntryAt(index, anObject);
		fireIntervalAdded(this, index, index);
	}

	@Override
	public void removeElementAt(int index) {
		// The selection is moved off the entry before it is deleted: to the next entry when
		// removing the first, otherwise to the previous one, with a separator neighbour stepped
		// over by setSelectedItem.
		if (getElementAt(index) == getSelectedItem()) {
			if (index == 0) {
				setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
			} else {
				setSelectedItem(getElementAt(index - 1));
			}
		}
		entries.remove(index);
		fireIntervalRemoved(this, index, index);
	}

}
