package wfg.api;

import javax.swing.table.TableModel;

/**
 * Spatial search result.
 */
public interface WFGSelectorResult {

	/**
	 * @return result table model with both <em>hidden</em> and <em>visible</em> table columns
	 */
	TableModel getTableModel();

	/**
	 * @param withHiddenColumns add table columns where <em>name</em> starts with <code>'.'</code>
	 * @return result table model
	 */
	TableModel getTableModel(boolean withHiddenColumns);

	/**
	 * @return the name of the selector that a result is available for
	 */
	String getSelectorName();
}
