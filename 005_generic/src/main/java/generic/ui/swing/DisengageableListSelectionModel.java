package generic.ui.swing;

import javax.swing.DefaultListSelectionModel;

/** 
 * DisengageableListSelectionModel is a ListSelectionModel that can 
 * be disengaged for the adjustment of items, when specified. 
 * 
 * If disengaged, all operations to set, add or remove values will be 
 * ignored. This is useful for selectionModels which determine item 
 * selection by some process which may not be desired to alter the item 
 * selection during its progress. 
 */
public class DisengageableListSelectionModel extends DefaultListSelectionModel {

	private static final long serialVersionUID = -345029308673882877L;

	private boolean disengaged;

	public DisengageableListSelectionModel() {
		super();
	}

	/**
	 * @see #getDisengaged
	 * @param disengaged
	 */
	public void setDisengaged(boolean disengaged) {
		this.disengaged = disengaged;
	}

	/**
	 * @return whether or not this selection model is disengaged
	 * @see #setDisengaged
	 */
	public boolean getDisengaged() {
		return disengaged;
	}

	/**
	 * @see javax.swing.ListSelectionModel#setSelectionInterval(int, int)
	 */
	public void setSelectionInterval(int index0, int index1) {
		if (disengaged)
			return;
		super.setSelectionInterval(index0, index1);
	}

	/**
	 * @see javax.swing.ListSelectionModel#addSelectionInterval(int, int)
	 */
	public void addSelectionInterval(int index0, int index1) {
		if (disengaged)
			return;
		super.addSelectionInterval(index0, index1);
	}
	
	/**
	 * @see javax.swing.ListSelectionModel#removeSelectionInterval(int, int)
	 */
	public void removeSelectionInterval(int index0, int index1) {
		if (disengaged)
			return;
		super.removeSelectionInterval(index0, index1);
	}

	/**
	 * @see javax.swing.ListSelectionModel#setAnchorSelectionIndex(int)
	 */
	public void setAnchorSelectionIndex(int index) {
		if (disengaged)
			return;
		super.setAnchorSelectionIndex(index);
	}

	/**
	 * @see javax.swing.ListSelectionModel#setLeadSelectionIndex(int)
	 */
	public void setLeadSelectionIndex(int index) {
		if (disengaged)
			return;
		super.setLeadSelectionIndex(index);
	}

	/**
	 * @see javax.swing.ListSelectionModel#clearSelection()
	 */
	public void clearSelection() {
		if (disengaged)
			return;
		super.clearSelection();
	}
	
	/**
	 * @see javax.swing.DefaultListSelectionModel#insertIndexInterval(int, int, boolean)
	 */
	public void insertIndexInterval(int index, int length, boolean before) {
		if (disengaged)
			return;
		super.insertIndexInterval(index, length, before);
	}
	
	/**
	 * @see javax.swing.DefaultListSelectionModel#removeIndexInterval(int, int)
	 */
	public void removeIndexInterval(int index0, int index1) {
		if (disengaged)
			return;
		super.removeIndexInterval(index0, index1);
	}
}
