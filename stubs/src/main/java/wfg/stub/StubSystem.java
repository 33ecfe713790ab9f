/*
 * Stand-in for the WFG GIS host program, not the real GIS: one system with its map, its data
 * selector and its geometry relation services.
 */
package wfg.stub;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import wfg.api.WFGException;
import wfg.api.WFGSelectorSystem;
import wfg.api.WFGSystem;
import wfg.api.WFGeometryRelationService;
import wfg.api.WFGis;

/**
 * Holds the map and the selector; a relation service is made once per data source name and
 * works on the layers of the map.
 */
public class StubSystem implements WFGSystem {

	private final StubGis gis;
	private final StubSelectorSystem selectorSystem;
	private final Map<String, StubGeometryRelationService> services = new HashMap<String, StubGeometryRelationService>();

	StubSystem(Component parent) {
		Window window = (parent == null || parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		gis = new StubGis(window);
		selectorSystem = new StubSelectorSystem(gis, window);
	}

	@Override
	public WFGis getGis() {
		return gis;
	}

	@Override
	public WFGSelectorSystem getSelectorSystem() {
		return selectorSystem;
	}

	@Override
	public WFGeometryRelationService getGeometryRelationService(String name) throws WFGException {
		if (name == null || name.isEmpty()) throw new WFGException("Kein Datenquellenname");
		return services.computeIfAbsent(name, n -> new StubGeometryRelationService(gis));
	}

	@Override
	public Object getImplementation() {
		return this;
	}
}
