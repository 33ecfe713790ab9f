package wfg.api;

import java.util.List;

/**
 * One view with many layers.
 */
public interface WFGisView {
	
	/**
	 * Adds a layer into the view.
	 */
	void addLayer(WFGisLayer layer, boolean makeTop);
	
	/**
	 * Removes a layer from the view.
	 */
	void removeLayer(WFGisLayer layer);
	
	/**
	 * Selects a layer.
	 */
	void selectLayer(WFGisLayer layer);
	
	/**
	 * Gets the currently selected layers.
	 */
	List<WFGisLayer> getSelectedLayers();

	/**
	 * Gets all layers.
	 */
	List<WFGisLayer> getAllLayers();
	
	/**
	 * Gets the implementation object (WFG Java object).
	 */
	Object getImplementation();
}
