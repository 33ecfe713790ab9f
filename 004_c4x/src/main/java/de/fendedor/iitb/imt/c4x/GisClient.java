package de.fendedor.iitb.imt.c4x;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGis;
import wfg.api.WFGisLayer;

/**
 * Gives access to a GIS platform to show business object rows as point layers and edit their
 * positions.
 */
public interface GisClient {
	/**
	 * Initializes the GIS platform. This might require user interaction and/or time. In any case it
	 * joins the EDT.
	 * 
	 * @throws Exception
	 */
	void init() throws Exception;

	WFGis getGis();

	/**
	 * Needs to be attached to the EDT.
	 * 
	 * @param owner
	 */
	void show(Window owner);

	/**
	 * In this overload the fifth argument is a geometry type instead of a northing column index.
	 */
	WFGisLayer addBusinessObjectLayer(BusinessObjectContext aView, String layerLabel,
			TableModel model, int eastColumn, WFGis.WFGeometryType northColumnType, int labelColumn, int[] keys,
			boolean zoomToExtent) throws WFGException;

	WFGisLayer addBusinessObjectLayer(BusinessObjectContext aView, String layerLabel,
			TableModel model, int eastColumn, int northColumn, int labelColumn, int[] keys, boolean zoomToExtent) throws WFGException;

	void removeBusinessObjectLayer(WFGisLayer aLayer);

	/**
	 * Starts geometry editing for the rows of <code>tmodel</code>, applies the result and performs the
	 * specified actions.
	 * 
	 * @param eastColumn
	 * @param northColumn
	 * @param labelColumn
	 * @param keyColumns
	 * @param postEditActions
	 *            Actions to be performed after geometry was applied
	 * @throws WFGException
	 */
	void editBusinessObjectLayer(BusinessObjectContext aModel, String layerLabel,
			TableModel tmodel, int eastColumn, int northColumn, int labelColumn,
			int[] keyColumns, boolean zoomToExtent, Action[] postEditActions) throws WFGException;
}
