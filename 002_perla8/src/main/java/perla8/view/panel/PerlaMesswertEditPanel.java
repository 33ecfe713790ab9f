package perla8.view.panel;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import wfis.perla8.view.panel.BasePerlaViewPanel;

import xcnf.editorPackage.LovEditor;
import xcnf.keyListPackage.KeyListEditor;

public final class PerlaMesswertEditPanel extends BasePerlaViewPanel {
	private static final long serialVersionUID = 1L;

	@Override
	public int init() throws Exception {
		int rc = super.init();
		getJTable().getTableHeader().setReorderingAllowed(false); // Spaltenpositionen nicht veränderbar
		return rc;
	}

	/**
	 * Ergänzung des Inserts: Start Popup Edit auf der ersten Zelle
	 * welche editierbar ist.
	 */
	@Override
	public int doInsert() {
		int row = super.doInsert();

		// startet den Edit auf der ersten Zelle, welche editierbar ist
		JTable rc = getJTable();
		// Only the first editable column gets the editor; if no column is editable, no edit starts
		// and the row is still returned.
		for (int col = 0, noCols = rc.getColumnCount(); col < noCols; ++col) {
			// The click count of 2 makes editCellAt treat the call like a double click, which
			// editors requiring a double click accept.
			MouseEvent me = new MouseEvent(rc, 0, 0L, 0, 0, 0, 2, false);
			if (rc.isCellEditable(row, col)) {
				rc.editCellAt(row, col, me);
				TableCellEditor ed = rc.getCellEditor(row, col);
				// Key list and LOV editors open their own popup, while other editors only need
				// focus on their component.
				if (ed instanceof KeyListEditor) ((KeyListEditor) ed).startCellEditing();
				else if (ed instanceof LovEditor) ((LovEditor) ed).startCellEditing();
				else rc.getEditorComponent().requestFocus();
				break;
			}
		}
		return row;
	}

}
