package generic.ui.swing.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

/**
 * Lets the user rename a column of a {@link JTable} in place: a double click on a header cell
 * opens a text field over it, Enter or leaving the field commits the name, Escape drops it.
 * Subclasses decide which columns may be renamed and store the new name.
 */
public abstract class EditableHeaderSupport {

	protected final JTable table;

	protected JTextField editor;

	protected int editedColumn = -1;

	public EditableHeaderSupport(JTable table) {
		this.table = table;
		editor = new JTextField();
		// Enter and focus loss commit the name; Escape drops it.
		editor.addActionListener(e -> stopEditing(true));
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				stopEditing(true);
			}
		});
		editor.registerKeyboardAction(e -> stopEditing(false),
				KeyStroke.getKeyStroke("ESCAPE"), JTextField.WHEN_FOCUSED);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double clicks open the editor; single clicks keep their usual header
				// behaviour.
				if (e.getClickCount() == 2) {
					startEditing(e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Returns whether the name of the column (model index) may be edited.
	 */
	public abstract boolean isColumnNameEditable(int columnIndex);

	/**
	 * Stores the edited name of the column (model index).
	 */
	public abstract void setColumnName(int columnIndex, Object name);

	protected void startEditing(int x, int y) {
		JTableHeader header = table.getTableHeader();
		int viewColumn = header.columnAtPoint(new Point(x, y));
		if (viewColumn == -1) {
			return;
		}
		// The edit is tracked by model index so it stays with its column if the view reorders
		// columns. The header value is still read through the view index.
		int columnIndex = table.convertColumnIndexToModel(viewColumn);
		if (!isColumnNameEditable(columnIndex)) {
			return;
		}
		editedColumn = columnIndex;
		Object name = table.getColumnModel().getColumn(viewColumn).getHeaderValue();
		editor.setText(name == null ? "" : name.toString());
		Rectangle rect = header.getHeaderRect(viewColumn);
		// The field becomes a child of the header and is laid over the cell's rectangle.
		header.add(editor);
		editor.setBounds(rect);
		editor.selectAll();
		editor.requestFocusInWindow();
		header.repaint();
	}

	protected void stopEditing(boolean commit) {
		if (editedColumn == -1) {
			return;
		}
		int columnIndex = editedColumn;
		// The column is reset before the field is removed. The focus loss that removal can cause
		// then returns early and does not commit an edit dropped by Escape.
		editedColumn = -1;
		JTableHeader header = table.getTableHeader();
		header.remove(editor);
		header.repaint();
		if (commit) {
			// The text is committed as typed, an empty name included.
			setColumnName(columnIndex, editor.getText());
		}
	}
}
