/*
 * Stand-in for the WFG GIS host program, not the real GIS: its map window lists the layers and
 * their features instead of drawing them.
 */
package wfg.stub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGis;
import wfg.api.WFGisGeometryEditor;
import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

/**
 * The map: one view whose layers are listed on the left; the features of the layer chosen there
 * are listed on the right, where the user selects them. A running point editor shows its input
 * line at the bottom; a double click on a feature puts the feature's coordinates into it.
 */
public class StubGis implements WFGis {

	private final Window parent;
	private final StubView view = new StubView();
	private final List<StubLayer> createdLayers = new ArrayList<StubLayer>();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JList<StubLayer> layerList = new JList<StubLayer>(view.getLayers());
	private final JTable featureTable = new JTable();
	private final JLabel featureTitle = new JLabel("Kein Thema gewählt");
	private final JMenuBar menuBar = new JMenuBar();
	private final OwnedDialog dialog;
	private StubGeometryEditor activeEditor;
	private StubLayer shownLayer;

	StubGis(Window parent) {
		this.parent = parent;
		layerList.setSelectionModel(view.getSelection());
		layerList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				super.getListCellRendererComponent(list, value, index, selected, focus);
				setIcon(((StubLayer) value).getSymbolIcon());
				return this;
			}
		});
		layerList.addListSelectionListener(e -> showLayer());
		view.getLayers().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { showLayer(); }
			public void intervalRemoved(ListDataEvent e) { showLayer(); }
			public void contentsChanged(ListDataEvent e) { showLayer(); }
		});
		featureTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = featureTable.rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0 && shownLayer != null && activeEditor != null && activeEditor.isActive()) {
					activeEditor.pick(shownLayer.getGeometry(row));
				}
			}
		});
		JPanel layerPanel = new JPanel(new BorderLayout());
		layerPanel.add(new JLabel("Themen"), BorderLayout.NORTH);
		layerPanel.add(new JScrollPane(layerList));
		JPanel featurePanel = new JPanel(new BorderLayout());
		featurePanel.add(featureTitle, BorderLayout.NORTH);
		featurePanel.add(new JScrollPane(featureTable));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, layerPanel, featurePanel);
		split.setDividerLocation(220);
		panel.add(split);
		dialog = new OwnedDialog(panel, "WFG GIS (Stand-in)", new Dimension(800, 500), this::cancelEditor);
		showLayer();
	}

	/** Shows the features of the chosen layer, with that layer's feature selection. */
	private void showLayer() {
		int index = layerList.getLeadSelectionIndex();
		if (index < 0 || index >= view.getLayers().size() || !layerList.isSelectedIndex(index)) index = layerList.getMinSelectionIndex();
		// The list hears of a removed layer after this window, so its selection may still be past the end.
		StubLayer layer = (index < 0 || index >= view.getLayers().size()) ? null : view.getLayers().get(index);
		layerList.repaint();
		if (layer == shownLayer) return;
		shownLayer = layer;
		// A new model clears the table's selection model, which must not be the last layer's.
		featureTable.setSelectionModel(new DefaultListSelectionModel());
		if (layer == null) {
			featureTable.setModel(new DefaultTableModel());
			featureTitle.setText("Kein Thema gewählt");
		} else {
			featureTable.setModel(layer.getFeatures());
			featureTable.setSelectionModel(layer.getSelection());
			featureTitle.setText("Objekte: " + layer.getName() + " (Doppelklick: Koordinate übernehmen)");
		}
	}

	/** Closing the window cancels a running point editor as a user action. */
	private void cancelEditor() {
		if (activeEditor != null && activeEditor.isActive()) activeEditor.cancelByUser();
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public void show(Window owner) {
		dialog.show(owner != null ? owner : parent);
	}

	@Override
	public void hide() {
		dialog.hide();
	}

	@Override
	public void addMenuBarExtensions(JMenuBar extensions) {
		while (extensions.getComponentCount() > 0) {
			menuBar.add(extensions.getComponent(0));
		}
		dialog.setMenuBar(menuBar);
	}

	@Override
	public WFGisLayer createPointLayer(String name, TableModel tableModel, int tableXColumn, int tableYColumn,
			int... tableAttributeColumns) throws WFGException {
		checkColumns(tableModel, tableXColumn, tableYColumn);
		checkColumns(tableModel, tableAttributeColumns);
		return addLayer(new StubLayer(name, tableModel, tableXColumn, tableYColumn, -1, WFGeometryType.POINT, tableAttributeColumns));
	}

	@Override
	public WFGisLayer createLayer(String name, TableModel tableModel, int tableGeometryColumn, WFGeometryType geometryType,
			int... tableAttributeColumns) throws WFGException {
		checkColumns(tableModel, tableGeometryColumn);
		checkColumns(tableModel, tableAttributeColumns);
		return addLayer(new StubLayer(name, tableModel, -1, -1, tableGeometryColumn, geometryType, tableAttributeColumns));
	}

	private static void checkColumns(TableModel tableModel, int... columns) throws WFGException {
		for (int column : columns) {
			if (column < 0 || column >= tableModel.getColumnCount()) throw new WFGException("Ungültige Spalte " + column);
		}
	}

	private StubLayer addLayer(StubLayer layer) {
		createdLayers.add(layer);
		return layer;
	}

	@Override
	public WFGisGeometryEditor createGeometryEditor() throws WFGException {
		return new StubGeometryEditor(this);
	}

	/** The one view is always the selected one. */
	@Override
	public WFGisView getSelectedGisView() {
		return view;
	}

	@Override
	public Object getImplementation() {
		return this;
	}

	/**
	 * Finds a layer by name among all layers created here, shown or not: exact name first, then
	 * ignoring case.
	 */
	StubLayer findLayer(String name) {
		for (StubLayer layer : createdLayers) {
			if (layer.getName().equals(name)) return layer;
		}
		for (StubLayer layer : createdLayers) {
			if (layer.getName().equalsIgnoreCase(name)) return layer;
		}
		return null;
	}

	List<StubLayer> getCreatedLayers() {
		return createdLayers;
	}

	/** Called by an editor when it starts: only one editor runs in the window at a time. */
	void editorStarted(StubGeometryEditor editor, Component input) {
		if (activeEditor != null && activeEditor != editor && activeEditor.isActive()) activeEditor.cancel();
		activeEditor = editor;
		if (input != null) {
			panel.add(input, BorderLayout.SOUTH);
			panel.revalidate();
			panel.repaint();
		}
	}

	/** Called by an editor when it ends. */
	void editorEnded(StubGeometryEditor editor, Component input) {
		if (activeEditor == editor) activeEditor = null;
		if (input != null && input.getParent() == panel) {
			panel.remove(input);
			panel.revalidate();
			panel.repaint();
		}
	}

	/** The window the map is shown in, as owner for the editor's own dialog. */
	Window getWindow() {
		Window window = SwingUtilities.getWindowAncestor(panel);
		return window != null ? window : parent;
	}
}
