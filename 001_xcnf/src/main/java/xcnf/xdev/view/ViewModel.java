/*
 * Colours the RELEVANT_NR column red when its value is null and white otherwise; other columns use
 * the superclass colours.
 */
package xcnf.xdev.view;

import java.awt.Color;

import xcnf.viewModelPackage.SimpleViewModel;

/**
 * implements the "xcnf/xdev" specific IViewModel functionality
 */
public final class ViewModel extends SimpleViewModel {
    private static final long serialVersionUID = 8940047330358895015L;
    
	private int relevantNrIndex;

	/**
	 * Must run before any colouring; until then the index is 0, so column 0 is treated as
	 * RELEVANT_NR.
	 */
	public void configure() {
		relevantNrIndex = findColumn("RELEVANT_NR");
	}

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        if (columnIndex != relevantNrIndex)
            return super.getTableColor(rowIndex, columnIndex);
        Object value = getValueAt(rowIndex, columnIndex);
        return (value == null) ? Color.red : Color.white;
    }

    public Color getMaskColor(int rowIndex, int columnIndex) {
        return getTableColor(rowIndex, columnIndex);
    }
}
