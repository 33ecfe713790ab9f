/*
 * Rejects a missing taxon: a null value throws an Exception with a German message, and any other
 * value is returned unchanged.
 */
package perla8.view.valueChecker;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueChecker;
import xcnf.basicPackage.ViewContext;

/**
 * Prüft, ob ein Taxon angegeben wurde.
 */
public class TaxonNotNullValueChecker implements IValueChecker {

	/**
	 * No parameters are used.
	 */
	@Override
	public void setParams(Object params) {
	}

	@Override
	public Object checkValue(
			final ViewContext ctx
			, final Object value
			, final IDataModel dataModel
			, final int row
			, final int column) throws Exception {
		if (value == null) {
			throw new Exception("Es wurde kein Taxon angegeben !");
		}
		return value;
	}

}
