/*
 * Adds a view model to the GIS as a business object layer without any owner window. It returns
 * quietly when no GIS client is available.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Window;

import xcnf.basicPackage.IViewModel;
import xcnf.exportPackage.IGisExport;

public class GisExport implements IGisExport {
	/*
	 * (non-Javadoc)
	 * 
	 * @see xcnf.exportPackage.IGisExport#addLayer(xcnf.basicPackage.IViewModel, java.lang.String,
	 * int, int, int, int[], boolean)
	 */
	public void addLayer(IViewModel m, String aTitle, int iRwCol, int iHwCol, int iLabelCol, int[] iKeys,
			boolean bZoomToExtent) throws Exception {
		Window owner = null;
		GisClient gis = WFGClient.getGisClient(owner);
		if (gis == null)
			return;
		gis.show(owner);

		// The view model itself is passed as the table model, with no row filtering and no extra
		// coded columns.
		gis.addBusinessObjectLayer(new BusinessObjectContextViewAdapter(m),
				aTitle,
				m, iRwCol, iHwCol, iLabelCol, iKeys, bZoomToExtent);
	}
}
