package wfg.api;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JMenuBar;
import javax.swing.table.TableModel;

/**
 * The graphic abstraction layer.
 * <p>Spatial data are always transferred in the WKB
 * format. So make sure that a geometry field is <code>byte[]</code> and has WKB
 * inside.</p>
 */
public interface WFGis {
	
	/** Geometry types. */
	static public enum WFGeometryType {
		/**
		 * Simple and multi forms are separate constants, so a layer or editor meant for multi
		 * geometries needs the MULTI constant, not the simple one.
		 */
		POINT, LINESTRING, POLYGON,
		MULTIPOINT, MULTILINESTRING, MULTIPOLYGON
	}

	/**
	 * Gets the graphic part back as a component.
	 */
	Component getComponent();
	
	/**
	 * Shows the graphics interface in a window dialog for display.
	 * What the size should be is not determined by this API.
	 * @param owner Window or Frame used as parent for modality and graphical positioning,
	 *        see <code>javax.swing.JDialog()</code>. 
	 */
	void show(Window owner);

	/**
	 * Hide the graphics interface.
	 */
	void hide();

	/**
	 * Adds the GIS menu bar extensions.
	 * @param menuBar an existing swing menu bar
	 */
	void addMenuBarExtensions(JMenuBar menuBar);
	
	/**
	 * Creates a point layer with the X and Y columns of a table.
	 * @param name the name of the layer
	 * @param tableXColumn X column in <em>tableModel</em>
	 * @param tableYColumn Y column in <em>tableModel</em>
	 * @param tableAttributeColumns attribute columns in <em>tableModel</em>
	 * @return a layer instance
	 */
	WFGisLayer createPointLayer(String name, TableModel tableModel,
		int tableXColumn, int tableYColumn, int... tableAttributeColumns) throws WFGException;

	/**
	 * Creates a layer with a geometry column of a table.
	 * @param name the name of the layer
	 * @param tableGeometryColumn geometry column in <em>tableModel</em>
	 * @param geometryType geometry type
	 * @param tableAttributeColumns attribute columns in <em>tableModel</em>
	 * @return a layer instance
	 * @throws WFGException
	 */
	WFGisLayer createLayer(String name, TableModel tableModel,
		int tableGeometryColumn, WFGeometryType geometryType,
		int... tableAttributeColumns) throws WFGException;
	
	/**
	 * Creates a simple geometry editor.
	 */
	WFGisGeometryEditor createGeometryEditor() throws WFGException;
	
	/**
	 * Gets the view with the selected tab.
	 * @return the selected view or <code>null</code> if none is selected
	 */
	WFGisView getSelectedGisView();
	
	/**
	 * Gets the implementation object (WFG Java object).
	 */
	Object getImplementation();
}
