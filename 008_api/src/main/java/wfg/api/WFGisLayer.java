package wfg.api;

import java.awt.Color;

/**
 * One WFG map layer instance.
 */
public interface WFGisLayer {

	/** Gets the layer name. */
	String getName();

	/** Gets a tag. */
	String getTag(String name);
	
	/** Adds a tag. */
	void addTag(String name, String value);
	
	/**
	 * Gets the (live) selection as table model with WKB geometry as first column
	 * (type <em>byte[]</em>) and the attribute values as following columns.
	 */
	WFGFeatureTableModel getSelectionTableModel();

	/**
	 * Sets symbol style in one call, usually good to use for points.
	 * @param type symbol shape
	 * @param size symbol size in pixel
	 */
	void setSymbol(PointSymbolType type, int size, Color color);
	
	/**
	 * Point shapes for setSymbol, where the size is given in pixels.
	 */
	static public enum PointSymbolType {
		CIRCLE, SQUARE, DIAMOND, TRIANGLE
	}
	
	/**
	 * Gets the implementation object (WFG Java object).
	 */
	Object getImplementation();
}
