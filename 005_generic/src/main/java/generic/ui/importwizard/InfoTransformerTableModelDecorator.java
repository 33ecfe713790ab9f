package generic.ui.importwizard;

import generic.ui.swing.table.TransformerTableModelDecorator;

import javax.swing.table.TableModel;

import org.apache.commons.collections.Transformer;

/**
 * Spezialisierter <code>javax.swing.table.TableModel</code>-Dekorierer
 * der <code>org.apache.commons.collections.Transformer</code>-Instanzen
 * in Spaltenbezeichnungen umsetzen kann.
 * 
 *
 * @param <T> der Typ des dekorierten TableModels
 */
final class InfoTransformerTableModelDecorator<T extends TableModel> extends TransformerTableModelDecorator<T>{
	private static final long serialVersionUID = -1570220518710741523L;
	protected boolean infoColumnNames = true;

	/** Legt fest, woher die Spaltennamen stammen.
	 * @param infoColumnNames wenn true werden die Informationen (toString) der Transformer
	 *        als Spaltennamen zurückgegeben; ansonsten wird der Spaltenname
	 *        der Oberklasse zurückgegeben.
	 */
	public void setInfoColumnNames(boolean infoColumnNames) {
		// Fires a structure change only on a real switch, because headers are rebuilt on every
		// such event.
		if(infoColumnNames!=this.infoColumnNames) {
			this.infoColumnNames = infoColumnNames;
			fireTableStructureChanged();
		}
	}

	public boolean isInfoColumnNames() {
		return infoColumnNames;
	}
	
	public String getColumnName(int columnIndex) {
		if(infoColumnNames) {
			Transformer transformer = getTransformer(columnIndex);
			// Assumes every column has a Transformer; a null one throws NullPointerException here.
			return transformer.toString();
		} else {
			return super.getColumnName(columnIndex);
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	
}
