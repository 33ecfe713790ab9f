package xcnf.exportPackage;

import xcnf.basicPackage.IViewModel;

/**
 * Shows the rows of a view as a layer of a GIS; rwCol and hwCol are the columns of the
 * coordinates.
 */
public interface IGisExport {

    /**
     * rwCol, hwCol, labelCol and keyCols are column indices of m.
     */
    void addLayer(IViewModel m, String title, int rwCol, int hwCol, int labelCol, int[] keyCols, boolean zoomToExtent) throws Exception;
}
