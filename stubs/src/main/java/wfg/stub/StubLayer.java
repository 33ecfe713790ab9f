/*
 * Stand-in for the WFG GIS host program, not the real GIS: keeps layers, features and their
 * selection in memory and shows them in a plain window.
 */
package wfg.stub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;

import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGis;
import wfg.api.WFGisLayer;

/**
 * A layer: its features are the rows of a table model, with a point built from an X and a Y
 * column, or a WKB geometry read from a geometry column. The feature selection is a list
 * selection model over the rows, which the window's feature table uses directly.
 */
public class StubLayer implements WFGisLayer {

	/** Name of the WKB geometry column that follows the table's own columns in a selection. */
	public static final String GEOMETRY_COLUMN = ".GEOMETRY";

	static final GeometryFactory FACTORY = new GeometryFactory();

	private final String name;
	private final TableModel table;
	private final int xColumn;
	private final int yColumn;
	private final int geometryColumn;
	private final WFGis.WFGeometryType geometryType;
	private final int[] attributeColumns;
	private final Map<String, String> tags = new HashMap<String, String>();
	private final DefaultListSelectionModel selection = new DefaultListSelectionModel();
	private final Selection selectionModel = new Selection();
	private final Features features = new Features();
	private PointSymbolType symbolType = PointSymbolType.CIRCLE;
	private int symbolSize = 8;
	private Color symbolColor = Color.BLUE;

	StubLayer(String name, TableModel table, int xColumn, int yColumn, int geometryColumn,
			WFGis.WFGeometryType geometryType, int[] attributeColumns) {
		this.name = name;
		this.table = table;
		this.xColumn = xColumn;
		this.yColumn = yColumn;
		this.geometryColumn = geometryColumn;
		this.geometryType = geometryType;
		this.attributeColumns = attributeColumns;
		table.addTableModelListener(e -> {
			// Rows that no longer exist leave the selection; the feature list follows the table.
			if (table.getRowCount() == 0) selection.clearSelection();
			else if (selection.getMaxSelectionIndex() >= table.getRowCount())
				selection.removeSelectionInterval(table.getRowCount(), selection.getMaxSelectionIndex());
			features.fireTableChanged(new TableModelEvent(features, e.getFirstRow(), e.getLastRow(),
					TableModelEvent.ALL_COLUMNS, e.getType()));
			selectionModel.fireTableDataChanged();
		});
		selection.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) selectionModel.fireTableDataChanged();
		});
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTag(String name) {
		return tags.get(name);
	}

	@Override
	public void addTag(String name, String value) {
		tags.put(name, value);
	}

	/**
	 * The live selection: the selected rows with the table's own columns at their own indices,
	 * then the WKB geometry, since the client reads key columns by the table's index and copies
	 * columns by position. Its listeners hear of every change of the selection.
	 */
	@Override
	public WFGFeatureTableModel getSelectionTableModel() {
		return selectionModel;
	}

	@Override
	public void setSymbol(PointSymbolType type, int size, Color color) {
		this.symbolType = type;
		this.symbolSize = size;
		this.symbolColor = color;
	}

	@Override
	public Object getImplementation() {
		return this;
	}

	@Override
	public String toString() {
		return name + " (" + table.getRowCount() + ")";
	}

	WFGis.WFGeometryType getGeometryType() {
		return geometryType;
	}

	/** The feature selection, as the window's feature table and the user change it. */
	DefaultListSelectionModel getSelection() {
		return selection;
	}

	/** The features as the window lists them: the attribute columns and the geometry as text. */
	AbstractTableModel getFeatures() {
		return features;
	}

	int getFeatureCount() {
		return table.getRowCount();
	}

	/**
	 * @return the geometry of a feature, or null if the row has no coordinates or no geometry
	 */
	Geometry getGeometry(int row) {
		if (geometryColumn < 0) {
			Double x = toDouble(table.getValueAt(row, xColumn));
			Double y = toDouble(table.getValueAt(row, yColumn));
			return (x == null || y == null) ? null : FACTORY.createPoint(new Coordinate(x, y));
		}
		Object value = table.getValueAt(row, geometryColumn);
		if (value instanceof Geometry) return (Geometry) value;
		if (!(value instanceof byte[])) return null;
		try {
			return new WKBReader(FACTORY).read((byte[]) value);
		} catch (ParseException ex) {
			throw new IllegalStateException("Keine WKB-Geometrie in Zeile " + row + " des Themas " + name, ex);
		}
	}

	private static Double toDouble(Object value) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value == null || value.toString().trim().isEmpty()) return null;
		return Double.valueOf(value.toString().trim().replace(',', '.'));
	}

	/** Columns of a feature row: the table's own columns at their own indices, then the geometry. */
	int getFeatureColumnCount() {
		return table.getColumnCount() + 1;
	}

	String getFeatureColumnName(int column) {
		return column < table.getColumnCount() ? table.getColumnName(column) : GEOMETRY_COLUMN;
	}

	Class<?> getFeatureColumnClass(int column) {
		return column < table.getColumnCount() ? table.getColumnClass(column) : byte[].class;
	}

	Object getFeatureValue(int row, int column) {
		if (column < table.getColumnCount()) return table.getValueAt(row, column);
		Geometry geometry = getGeometry(row);
		return geometry == null ? null : new WKBWriter().write(geometry);
	}

	/** A small picture of the layer's point symbol for the layer list. */
	Icon getSymbolIcon() {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				int s = Math.min(symbolSize, 14);
				int cx = x + 8 - s / 2;
				int cy = y + 8 - s / 2;
				g.setColor(symbolColor);
				switch (symbolType) {
				case SQUARE:
					g.fillRect(cx, cy, s, s);
					break;
				case DIAMOND:
					g.fillPolygon(new int[] { cx + s / 2, cx + s, cx + s / 2, cx }, new int[] { cy, cy + s / 2, cy + s, cy + s / 2 }, 4);
					break;
				case TRIANGLE:
					g.fillPolygon(new int[] { cx + s / 2, cx + s, cx }, new int[] { cy, cy + s, cy + s }, 3);
					break;
				default:
					g.fillOval(cx, cy, s, s);
				}
			}

			@Override
			public int getIconWidth() {
				return 16;
			}

			@Override
			public int getIconHeight() {
				return 16;
			}
		};
	}

	/** The feature list of the window. */
	private class Features extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return table.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return attributeColumns.length + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column < attributeColumns.length ? table.getColumnName(attributeColumns[column]) : "Geometrie";
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column < attributeColumns.length) return table.getValueAt(row, attributeColumns[column]);
			Geometry geometry = getGeometry(row);
			return geometry == null ? null : geometry.toText();
		}
	}

	/** The live selection table model. */
	private class Selection extends AbstractTableModel implements WFGFeatureTableModel {
		private static final long serialVersionUID = 1L;

		private int selectedRow(int index) {
			int row = selection.getMinSelectionIndex();
			for (int i = 0; i < index; ++i) {
				do {
					++row;
				} while (!selection.isSelectedIndex(row));
			}
			return row;
		}

		@Override
		public int getRowCount() {
			int count = 0;
			if (selection.isSelectionEmpty()) return 0;
			for (int row = selection.getMinSelectionIndex(); row <= selection.getMaxSelectionIndex(); ++row) {
				if (selection.isSelectedIndex(row)) ++count;
			}
			return count;
		}

		@Override
		public int getColumnCount() {
			return getFeatureColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return getFeatureColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return getFeatureColumnClass(column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (row < 0 || row >= getRowCount()) throw new IndexOutOfBoundsException("Zeile " + row);
			return getFeatureValue(selectedRow(row), column);
		}

		@Override
		public int findColumn(String name, boolean caseSensitive) {
			for (int column = 0; column < getColumnCount(); ++column) {
				String columnName = getColumnName(column);
				if (caseSensitive ? columnName.equals(name) : columnName.equalsIgnoreCase(name)) return column;
			}
			return -1;
		}
	}
}
