/*
 * Reads a view model's name, copy descriptor and column names once at construction and returns
 * these stored values through the BusinessObjectContext getters.
 */
package de.fendedor.iitb.imt.c4x;

import xcnf.basicPackage.IViewModel;

/**
 * Übersetzt den ViewTask in einen BusinessObjectContext für die FO-Funktionalitäten
 *
 */
public class BusinessObjectContextViewAdapter implements BusinessObjectContext {
	String name;
	String tag;
	String[] columnNames;

	public BusinessObjectContextViewAdapter(IViewModel viewModel) {
		this.name = viewModel.getViewDesc().viewName;  
		this.tag = viewModel.getViewDesc().copyDesc;   // UUID
		this.columnNames = new String[viewModel.getColumnCount()];
		// Columns are copied in index order 0 to count−1, which keeps the local-index ordering the
		// interface requires.
		for (int i=0; i<columnNames.length; ++i) {
			this.columnNames[i] = viewModel.getColumnName(i);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public String[] getColumnNames() {
		// Returns the stored array itself, so changes a caller makes to it alter this context.
		return columnNames;
	}

}
