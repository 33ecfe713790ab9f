package wfg.api;

import javax.swing.table.TableModel;

/**
 * Table model of a selection search result. The first is always the geometry column.
 * <ul><li>The column type is <code>byte[]</code>, and the inner bytes represent
 *     a geometry encoded in the WKB format.</li></ul>
 */
public interface WFGFeatureTableModel extends TableModel {
	
	/**
	 * Returns the index of the column with the name <em>name</em>.
	 * @param name the column name
	 * @param caseSensitive case sensitive or not
	 * @return the found column index or -1 if none
	 */
	int findColumn(String name, boolean caseSensitive);

}
