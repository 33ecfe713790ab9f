/*
 * Stand-in for the WFG GIS host program, not the real GIS: its data selector offers one selector
 * per layer, whose search result is the features selected in that layer.
 */
package wfg.stub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfg.api.WFGSelectorResult;
import wfg.api.WFGSelectorSystem;

/**
 * The selector window: a choice of selectors (the names of the layers), a search button, the
 * result table and a row of buttons for the result actions. A search copies the current
 * feature selection of the layer into a result and tells the result listeners.
 */
public class StubSelectorSystem implements WFGSelectorSystem {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final StubGis gis;
	private final Window parent;
	private final List<ResultListener> listeners = new ArrayList<ResultListener>();
	private final List<Action> resultActions = new ArrayList<Action>();
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JComboBox<String> selectors = new JComboBox<String>();
	private final JTable resultTable = new JTable();
	private final JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final OwnedDialog dialog;

	StubSelectorSystem(StubGis gis, Window parent) {
		this.gis = gis;
		this.parent = parent;
		JButton search = new JButton("Suchen");
		search.addActionListener(e -> {
			if (selectors.getSelectedItem() != null) callSelector((String) selectors.getSelectedItem());
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Selektor:"));
		top.add(selectors);
		top.add(search);
		panel.add(top, BorderLayout.NORTH);
		panel.add(new JScrollPane(resultTable));
		panel.add(actionPanel, BorderLayout.SOUTH);
		dialog = new OwnedDialog(panel, "WFG Datenselektor (Stand-in)", new Dimension(700, 400), null);
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	/** Shows the selector window, offering the layers as they are now. */
	@Override
	public void show(Window owner) {
		Object chosen = selectors.getSelectedItem();
		selectors.removeAllItems();
		for (StubLayer layer : gis.getCreatedLayers()) {
			selectors.addItem(layer.getName());
		}
		if (chosen != null) selectors.setSelectedItem(chosen);
		dialog.show(owner != null ? owner : parent);
	}

	/** Runs the selector of the layer with this name on the features selected in it. */
	@Override
	public void callSelector(String name) {
		StubLayer layer = gis.findLayer(name);
		if (layer == null) {
			log.warn("Kein Selektor {}", name);
			return;
		}
		TableModel selection = layer.getSelectionTableModel();
		int columns = selection.getColumnCount();
		String[] names = new String[columns];
		for (int c = 0; c < columns; ++c) {
			names[c] = selection.getColumnName(c);
		}
		Object[][] rows = new Object[selection.getRowCount()][columns];
		for (int r = 0; r < rows.length; ++r) {
			for (int c = 0; c < columns; ++c) {
				rows[r][c] = selection.getValueAt(r, c);
			}
		}
		Result result = new Result(layer.getName(), new DefaultTableModel(rows, names));
		resultTable.setModel(result.getTableModel(false));
		for (ResultListener listener : new ArrayList<ResultListener>(listeners)) {
			listener.resultChanged(result);
		}
	}

	@Override
	public void addResultListener(ResultListener listener) {
		listeners.add(listener);
	}

	/** Adds a button for the action; an action already there is not added twice. */
	@Override
	public void addResultAction(Action action) {
		if (resultActions.contains(action)) return;
		resultActions.add(action);
		actionPanel.add(new JButton(action));
		actionPanel.revalidate();
	}

	@Override
	public Object getImplementation() {
		return this;
	}

	/** A search result: a copy of the selection, whose columns starting with '.' are hidden. */
	private static class Result implements WFGSelectorResult {

		private final String selectorName;
		private final TableModel model;

		Result(String selectorName, TableModel model) {
			this.selectorName = selectorName;
			this.model = model;
		}

		@Override
		public TableModel getTableModel() {
			return model;
		}

		@Override
		public TableModel getTableModel(boolean withHiddenColumns) {
			if (withHiddenColumns) return model;
			final List<Integer> visible = new ArrayList<Integer>();
			for (int c = 0; c < model.getColumnCount(); ++c) {
				if (!model.getColumnName(c).startsWith(".")) visible.add(c);
			}
			return new AbstractTableModel() {
				private static final long serialVersionUID = 1L;

				@Override
				public int getRowCount() {
					return model.getRowCount();
				}

				@Override
				public int getColumnCount() {
					return visible.size();
				}

				@Override
				public String getColumnName(int column) {
					return model.getColumnName(visible.get(column));
				}

				@Override
				public Object getValueAt(int row, int column) {
					return model.getValueAt(row, visible.get(column));
				}
			};
		}

		@Override
		public String getSelectorName() {
			return selectorName;
		}
	}
}
