package de.fendedor.iitb.imt.c4x;

/**
 * Business-object view description that is stored on GIS layers.
 */
public interface BusinessObjectContext {
	
	/**
	 * @return Menschenlesbarer Name des Viewtask
	 */
	String getName();
	
	/**
	 * @return UUID des Viewtask
	 */
	String getTag();
		
	/**
	 * @return Namen LOKALER Spalten (sortiert nach lokalen Indices)
	 */
	String[] getColumnNames();
	
}
