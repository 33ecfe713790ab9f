package de.fendedor.iitb.imt.c4x;

import javax.swing.table.TableModel;

import generic.ui.swing.table.TableModelDecorator;

/**
 * A table model that passes every request on to the wrapped model; subclasses map rows.
 */
public class DecoratedTableModel extends TableModelDecorator<TableModel> {

	private static final long serialVersionUID = 1L;

	/**
	 * Every call that a subclass does not override goes to this model.
	 */
	public DecoratedTableModel(TableModel tableModel) {
		super(tableModel);
	}
}
