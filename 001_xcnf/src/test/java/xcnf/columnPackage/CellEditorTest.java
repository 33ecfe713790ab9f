package xcnf.columnPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

/**
 * The editors of date and number cells take German input and refuse what they can't read.
 */
public class CellEditorTest {

    @Test
    void dateCellTakesGermanDaysAndRefusesWhatIsNoDate() {
        ColumnDescDate cd = new ColumnDescDate("DATUM");
        TableCellEditor editor = cd.makeEditor();
        JTextField field = (JTextField) editor.getTableCellEditorComponent(null, null, true, 0, 0);
        field.setText("31.02.2026");
        assertFalse(editor.stopCellEditing());
        field.setText("12.12.2026");
        assertTrue(editor.stopCellEditing());
        assertEquals("12.12.2026", cd.getText(null, editor.getCellEditorValue(), 0, 0));
        field = (JTextField) editor.getTableCellEditorComponent(null, Timestamp.valueOf("2026-12-12 13:45:00"), true, 0, 0);
        assertEquals("12.12.2026 13:45:00", field.getText());
        assertTrue(editor.stopCellEditing());
        assertEquals(Timestamp.valueOf("2026-12-12 13:45:00").getTime(), ((java.util.Date) editor.getCellEditorValue()).getTime());
    }

    @Test
    void numberCellTakesADecimalComma() {
        TableCellEditor editor = new ColumnDescDouble("MESSWERT").makeEditor();
        JTextField field = (JTextField) editor.getTableCellEditorComponent(null, 1.5, true, 0, 0);
        assertEquals("1.5", field.getText());
        field.setText("12,5 %");
        assertFalse(editor.stopCellEditing());
        field.setText("12,5");
        assertTrue(editor.stopCellEditing());
        assertEquals(12.5, editor.getCellEditorValue());
        // a whole-number column refuses a fraction instead of cutting it off
        editor = new ColumnDescInteger("KLASSE_MP").makeEditor();
        field = (JTextField) editor.getTableCellEditorComponent(null, null, true, 0, 0);
        field.setText("2,5");
        assertFalse(editor.stopCellEditing());
        field.setText("2,0");
        assertTrue(editor.stopCellEditing());
        assertEquals(2, editor.getCellEditorValue());
    }
}
