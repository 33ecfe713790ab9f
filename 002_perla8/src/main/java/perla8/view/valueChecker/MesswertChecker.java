/*
 * Checks a measured value against rules chosen by the row's dimension number, read from the column
 * named in setParams. A comma is read as a decimal point, so "2,5" is checked as 2.5; a valid
 * value is returned unchanged, and an invalid one throws an Exception with a German message.
 */
package perla8.view.valueChecker;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueChecker;
import xcnf.basicPackage.ViewContext;

/**
 * Prüft die Messwerte auf Plausibilisierung entsprechend der Dimension.
 */
public class MesswertChecker implements IValueChecker {
	String nameOfDimensionCol;
	
	@Override
	public void setParams(Object params) {
		nameOfDimensionCol = (String) params;
	}
	
	/**
	 * Found on the first check and then reused for every later row and model.
	 */
	int myDimensionIndex = -1;

	@Override
	public Object checkValue(
			final ViewContext ctx
			, final Object value
			, final IDataModel dataModel
			, final int row
			, final int column) throws Exception {
		if (myDimensionIndex < 0) myDimensionIndex = dataModel.findColumn(nameOfDimensionCol);
		final Integer dimNr = (Integer) dataModel.getValueAt(row, myDimensionIndex);
		// Rows without a dimension, and empty values, pass unchecked.
		if (dimNr == null) {
			return value;
		}
		if (value == null) {
			return value;
		}
		String valueAsString = value.toString().replace(',', '.');
		Double messwert;
		try {
			messwert = Double.valueOf(valueAsString);
		} catch (Exception e) {
			throw new Exception("Messwert ist keine gültige Zahl: " + value);
		}
		double mw = messwert.doubleValue();
		// Dimensions 1, 4 and 7 to 12 need values above 0; 2 and 3 need whole numbers in 0..7 and
		// 0..5; 13 needs 0..100; any other dimension passes.
		switch (dimNr.intValue()) {
		case 1 : 
		case 4 : 
		case 7 : 
		case 8 : 
		case 9 : 
		case 10 : 
		case 11 : 
		case 12 : 
			if (mw <= 0) {
				throw new Exception("Messwert muss größer 0 sein");
			}					
			break;
		case 2 :
			if (checkInteger(messwert)) throw new Exception("es sind nur ganze Zahlen erlaubt");
			if (mw < 0 || mw > 7) throw new Exception("Messwert muss zwischen 0 und 7 liegen");					
			break;
		case 3 :
			if (checkInteger(messwert)) throw new Exception("es sind nur ganze Zahlen erlaubt");
			if (mw < 0 || mw > 5) throw new Exception("Messwert muss zwischen 0 und 5 liegen");					
			break;
		case 13 : 
			if (mw < 0 || mw > 100) throw new Exception("Messwert muss zwischen 0 und 100% liegen");					
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * True when the value has a fraction: 3.5 differs from 3.0 and is rejected, while 3.0 passes.
	 */
	private boolean checkInteger(Double messwert) {
		return !messwert.equals(Double.valueOf(messwert.intValue()));
	}

}
