/*
 * Stand-in for the WFG GIS host program, not the real GIS: the one map view of the window.
 */
package wfg.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;

import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

/**
 * The layers of the map, top layer first, and which of them are selected. The window's layer
 * list shows these models.
 */
public class StubView implements WFGisView {

	private final DefaultListModel<StubLayer> layers = new DefaultListModel<StubLayer>();
	private final DefaultListSelectionModel selection = new DefaultListSelectionModel();

	@Override
	public void addLayer(WFGisLayer layer, boolean makeTop) {
		StubLayer stubLayer = (StubLayer) layer;
		if (layers.contains(stubLayer)) return;
		if (makeTop) layers.add(0, stubLayer);
		else layers.addElement(stubLayer);
		// A new layer is not selected, even where the list gives it the state of its neighbour.
		int index = layers.indexOf(stubLayer);
		selection.removeSelectionInterval(index, index);
	}

	@Override
	public void removeLayer(WFGisLayer layer) {
		layers.removeElement(layer);
	}

	@Override
	public void selectLayer(WFGisLayer layer) {
		int index = layers.indexOf(layer);
		if (index >= 0) selection.setSelectionInterval(index, index);
	}

	@Override
	public List<WFGisLayer> getSelectedLayers() {
		List<WFGisLayer> result = new ArrayList<WFGisLayer>();
		for (int i = 0; i < layers.size(); ++i) {
			if (selection.isSelectedIndex(i)) result.add(layers.get(i));
		}
		return result;
	}

	@Override
	public List<WFGisLayer> getAllLayers() {
		return new ArrayList<WFGisLayer>(Collections.list(layers.elements()));
	}

	@Override
	public Object getImplementation() {
		return this;
	}

	DefaultListModel<StubLayer> getLayers() {
		return layers;
	}

	DefaultListSelectionModel getSelection() {
		return selection;
	}
}
