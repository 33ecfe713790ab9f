/*
 * Stand-in for the WFG GIS host program, not the real GIS: its geometry relation service joins
 * the features of two layers held in memory.
 */
package wfg.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.vividsolutions.jts.geom.Geometry;

import wfg.api.WFGException;
import wfg.api.WFGeometryRelationService;

/**
 * The tables are the layers of the map by name; a table's columns are those of a feature row
 * (the table's own columns, then its WKB geometry). The ID column is looked up by name in both;
 * a table without it is not filtered by size.
 */
public class StubGeometryRelationService implements WFGeometryRelationService {

	private final StubGis gis;

	StubGeometryRelationService(StubGis gis) {
		this.gis = gis;
	}

	@Override
	public EntityIterator execute(String sourceTableName, String targetTableName, String idColumn,
			String[] excludedColumns, int maxResultCount, double minSize, double maxSize, Operator operator) throws WFGException {
		StubLayer source = table(sourceTableName);
		StubLayer target = table(targetTableName);
		int sourceId = idColumn(source, idColumn);
		int targetId = idColumn(target, idColumn);
		List<String> excluded = (excludedColumns == null) ? new ArrayList<String>() : Arrays.asList(excludedColumns);
		List<String> names = new ArrayList<String>();
		addNames(names, source, excluded);
		addNames(names, target, excluded);
		List<Entity> result = new ArrayList<Entity>();
		for (int s = 0; s < source.getFeatureCount(); ++s) {
			Geometry a = source.getGeometry(s);
			if (a == null || !inSize(source, s, sourceId, minSize, maxSize)) continue;
			for (int t = 0; t < target.getFeatureCount(); ++t) {
				if (maxResultCount > 0 && result.size() >= maxResultCount) return iterator(result);
				Geometry b = target.getGeometry(t);
				if (b == null || !inSize(target, t, targetId, minSize, maxSize) || !holds(operator, a, b)) continue;
				List<Object> values = new ArrayList<Object>();
				addValues(values, source, s, excluded);
				addValues(values, target, t, excluded);
				result.add(new JoinedRow(names, values));
			}
		}
		return iterator(result);
	}

	private StubLayer table(String name) throws WFGException {
		StubLayer layer = gis.findLayer(name);
		if (layer == null) throw new WFGException("Tabelle " + name + " nicht gefunden");
		return layer;
	}

	/** @return the index of the ID column, or -1 if the table has none of that name */
	private static int idColumn(StubLayer layer, String idColumn) {
		for (int c = 0; c < layer.getFeatureColumnCount(); ++c) {
			if (layer.getFeatureColumnName(c).equalsIgnoreCase(idColumn)) return c;
		}
		return -1;
	}

	/** A numeric (composite) key must lie within minSize and maxSize; other keys always join. */
	private static boolean inSize(StubLayer layer, int row, int idColumn, double minSize, double maxSize) {
		Object id = (idColumn < 0) ? null : layer.getFeatureValue(row, idColumn);
		if (!(id instanceof Number)) return true;
		double value = ((Number) id).doubleValue();
		return value >= minSize && value <= maxSize;
	}

	private static boolean holds(Operator operator, Geometry a, Geometry b) {
		switch (operator) {
		case TOUCH:
			return a.touches(b);
		case CONTAINS:
			return a.contains(b);
		default:
			return a.intersects(b);
		}
	}

	private static void addNames(List<String> names, StubLayer layer, List<String> excluded) {
		for (int c = 0; c < layer.getFeatureColumnCount(); ++c) {
			if (!excluded.contains(layer.getFeatureColumnName(c))) names.add(layer.getFeatureColumnName(c));
		}
	}

	private static void addValues(List<Object> values, StubLayer layer, int row, List<String> excluded) {
		for (int c = 0; c < layer.getFeatureColumnCount(); ++c) {
			if (!excluded.contains(layer.getFeatureColumnName(c))) values.add(layer.getFeatureValue(row, c));
		}
	}

	private static EntityIterator iterator(List<Entity> rows) {
		final Iterator<Entity> it = rows.iterator();
		return new EntityIterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entity next() {
				return it.next();
			}

			@Override
			public void close() {
				// The rows are held in memory; there is nothing to release.
			}
		};
	}

	/** One joined row; a name found in both tables gives the source table's value. */
	private static class JoinedRow implements Entity {

		private final List<String> names;
		private final List<Object> values;

		JoinedRow(List<String> names, List<Object> values) {
			this.names = names;
			this.values = values;
		}

		@Override
		public Iterable<Object> getValues() {
			return values;
		}

		@Override
		public Object getValue(String name) {
			int index = names.indexOf(name);
			return index < 0 ? null : values.get(index);
		}
	}
}
