package wfg.api;

import java.io.Closeable;
import java.io.IOException;

/**
 * A geometry relation service is a geometry-geometry <em>join</em> service. For two tables of
 * features with geometry and attributes, each with a geometry column and an ID column
 * (a key with unique values within the table), the join gets all combinations of rows from both
 * tables that have two interacting geometries.
 *
 */
public interface WFGeometryRelationService {
	
	/**
	 * The filter applied to each pair of geometries; the rows of the two tables are joined only
	 * where this operator holds for their geometries.
	 */
	public static enum Operator {
		/** Filter with the 'touch' operator. */
		TOUCH,
		/** Filter with the 'contains' operator. */
		CONTAINS,
		/** Filter with the 'anyInteract' operator. */
		ANYINTERACT
	}

	/**
	 * Executes the service to join <em>sourceTableName</em> with <em>targetTableName</em>.
	 * The geometry columns of both tables must already be configured first, and the
	 * ID columns, and only one ID column can be set per table. If you want multiple
	 * key columns, then build a composite key column.
	 * @param sourceTableName the name of the source table
	 * @param targetTableName the name of the target table
	 * @param idColumn the name of the ID column
	 * @param excludedColumns the columns left out of the result
	 * @param maxResultCount the maximum number of result rows
	 * @param minSize if <em>idColumn</em> is a composite key column, then its numeric value must be
	 *        greater-than-or-equal to <em>minSize</em> in order to join it with the other table
	 * @param maxSize if <em>idColumn</em> is a composite key column, then its numeric value must be
	 *        less-than-or-equal to <em>maxSize</em> in order to join it with the other table
	 * @param operator geometry filter operator
	 * @return an iterator over the joined rows
	 * @throws WFGException
	 */
	EntityIterator execute(String sourceTableName, String targetTableName, String idColumn,
		String[] excludedColumns, int maxResultCount, double minSize, double maxSize,
		Operator operator) throws WFGException;
	
	/**
	 * Both methods may throw IOException, so rows are read one at a time, and close() should be
	 * called even when iteration stops early.
	 */
	interface EntityIterator extends Closeable {
		boolean hasNext() throws IOException;
		/** Gets the next entity (a joined row). */
		Entity next() throws IOException;

	}
	
	/**
	 * One joined row: the values of both source rows together, geometries included, also reachable
	 * by column name.
	 */
	interface Entity {
		
		/**
		 * Get values of the joined rows, including geometries.
		 * @return values
		 */
		Iterable<Object> getValues();
		
		/**
		 * Get value by name.
		 * @return value
		 */
		Object getValue(String name);
	}

}
