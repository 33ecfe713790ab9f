/*
 * Lets a table cell be filled by choosing a row of another view in a modal dialog. getEditor makes
 * a configured editor per column; when a cell edit starts, getComponent shows the current value
 * and schedules the dialog, whose list panel and buttons are built on first use and kept for later
 * opens. The inner LovCmdPanel ends the edit: OK copies the mapped columns of the chosen row into
 * the edited row and stops editing, while Abbrechen or closing the window cancels it. The myOpen
 * and myClosing flags keep a second dialog or a second cancel from starting meanwhile.
 */
package xcnf.editorPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IEditor;
import xcnf.basicPackage.IEditorFactory;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewPanelGenerators;
import xcnf.swing.XJButton;

/**
* Cell editor that takes the value from a list of values: a row of another view chosen in a
* dialog. EDITOR_PARAMS: {@code <lovView> <lovColumn> <thisColumn> [<lovColumn> <thisColumn> ...]};
* OK copies each lovColumn of the chosen row into thisColumn of the edited row.
*/
public class LovEditor extends AbstractEditor implements IEditorFactory {
    private static final long serialVersionUID = 1L;

    private transient ViewContext myContext;
    private String myParams;
    private String myLovViewName;
    /**
     * The two arrays run in parallel: index i pairs a column of the list view with the column of
     * the edited view it is copied into.
     */
    private String[] myLovColumns = new String[0];
    private String[] myColumns = new String[0];

    private transient IViewPanel myLovPanel;
    private transient LovCmdPanel myLovCmdPanel;
    private transient JDialog myDialog;
    private Object myValue;
    /**
     * True from the moment a dialog is scheduled until openDialog returns.
     */
    private boolean myOpen;

    private final JLabel myLabel = new JLabel();
    private final JPanel myComponent = new JPanel(new BorderLayout());

    public LovEditor() {
        JButton button = new JButton("...");
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // The button reopens the dialog while the cell is being edited, guarded by the same flag.
        button.addActionListener(e -> startCellEditing());
        myComponent.add(myLabel, BorderLayout.CENTER);
        myComponent.add(button, BorderLayout.EAST);
    }

    /**
    * @return an editor for the parameters
    */
    @Override
    public IEditor getEditor(ViewContext context, String params) {
        LovEditor editor;
        try {
            // getClass() makes the new editor of the same class as this factory, subclasses
            // included; that class needs a no-argument constructor, else the failure surfaces as
            // an IllegalStateException.
            editor = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exc) {
            throw new IllegalStateException(exc);
        }
        editor.myContext = context;
        editor.myParams = params;
        editor.initParams();
        return editor;
    }

    /**
    * parse the editor parameters
    */
    public void initParams() {
        StringTokenizer st = new StringTokenizer(myParams == null ? "" : myParams);
        myLovViewName = st.hasMoreTokens() ? st.nextToken() : null;
        // After the view name the remaining tokens are read in pairs and an odd last token is
        // ignored: "V A X B Y" gives view V with A into X and B into Y, while "V A X B" gives only
        // A into X.
        int n = st.countTokens() / 2;
        myLovColumns = new String[n];
        myColumns = new String[n];
        for (int i = 0; i < n; i++) {
            myLovColumns[i] = st.nextToken();
            myColumns[i] = st.nextToken();
        }
    }

    /**
    * @return the view used as the list of values
    */
    public String getLovViewName() {
        return myLovViewName;
    }

    @Override
    protected Component getComponent(Object value) {
        myValue = value;
        myLabel.setText(value == null ? "" : String.valueOf(value));
        // The dialog is opened from here, so starting a cell edit goes straight to the list of
        // values.
        startCellEditing();
        return myComponent;
    }

    @Override
    public Object getCellEditorValue() {
        return myValue;
    }

    /**
    * open the dialog with the list of values
    */
    public void startCellEditing() {
        if (myOpen) {
            return;
        }
        myOpen = true;
        // invokeLater lets the current event, including the table installing the editor component,
        // finish before the modal dialog blocks; with the default showLovEditorDialog the finally
        // clears the flag only after the dialog has closed.
        SwingUtilities.invokeLater(() -> {
            try {
                openDialog();
            } finally {
                myOpen = false;
            }
        });
    }

    private void openDialog() {
        try {
            // The list panel is built once and reused; if building it fails it stays null, so the
            // next open tries again.
            if (myLovPanel == null) {
                IViewPanel panel = ViewPanelGenerators.generateViewPanel(myContext, myLovViewName, false);
                panel.init();
                panel.getJTable().addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        if (e.getClickCount() == 2) {
                            // A double click acts as OK; it is queued so the press finishes being
                            // handled first.
                            SwingUtilities.invokeLater(() -> myLovCmdPanel.doOK());
                        }
                    }
                });
                myLovPanel = panel;
                myLovCmdPanel = new LovCmdPanel();
                myLovCmdPanel.setViewPanel(panel);
                myLovCmdPanel.init();
            }
        } catch (Exception exc) {
            // The cell edit is cancelled so the table leaves edit mode when no dialog can be
            // shown.
            cancelCellEditing();
            Global.err("Die Werteliste " + myLovViewName + " kann nicht geöffnet werden.", exc);
            return;
        }
        // Before any table has asked for the editor myTable is null, and the main frame owns the
        // dialog.
        Window owner = myTable == null ? Global.getMainFrame() : SwingUtilities.getWindowAncestor(myTable);
        String title = myLovPanel.getViewDesc().viewTitle != null ? myLovPanel.getViewDesc().viewTitle : myLovViewName;
        // A new dialog is made on every open and receives the kept panel; the default
        // showLovEditorDialog disposes it afterwards.
        myDialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
        // The close box does nothing by itself; the listener below routes it through doCancel so
        // it ends the edit like Abbrechen.
        myDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        myDialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                myLovCmdPanel.doCancel();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        content.add(myLovPanel.getComp(), BorderLayout.CENTER);
        content.add(myLovCmdPanel, BorderLayout.SOUTH);
        myDialog.setContentPane(content);
        myDialog.pack();
        myDialog.setLocationRelativeTo(myTable);
        showLovEditorDialog(myDialog);
    }

    /**
    * show the dialog; it is modal and closed by OK or Abbrechen
    */
    protected void showLovEditorDialog(JDialog dialog) {
        // setVisible blocks until OK or Abbrechen hides the modal dialog; then its resources are
        // released.
        dialog.setVisible(true);
        dialog.dispose();
    }

    public IViewPanel getLovPanel() {
        return myLovPanel;
    }

    public LovCmdPanel getLovCmdPanel() {
        return myLovCmdPanel;
    }

    /**
    * OK and Abbrechen of the list-of-values dialog
    */
    public class LovCmdPanel extends AbstractCmdPanel {
        private static final long serialVersionUID = 1L;

        /**
         * True only while close is hiding the dialog.
         */
        private boolean myClosing;

        @Override
        public void init() {
            XJButton ok = new XJButton("OK");
            ok.addActionListener(e -> doOK());
            XJButton cancel = new XJButton("Abbrechen");
            cancel.addActionListener(e -> doCancel());
            add(ok);
            add(cancel);
        }

        /**
        * take the chosen row
        * @return true if the editing stopped
        */
        public boolean doOK() {
            // An edit still running in the list table is ended first; if it refuses its value, the
            // dialog stays open and nothing is copied.
            if (!myLovPanel.getJTable().isEditing() || myLovPanel.getJTable().getCellEditor().stopCellEditing()) {
                int viewRow = myLovPanel.getJTable().getSelectedRow();
                if (viewRow == -1) {
                    JOptionPane.showMessageDialog(myDialog, "Bitte wählen Sie eine Zeile aus.", myLovViewName,
                            JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
                IViewModel lov = myLovPanel.getViewModel();
                // The selected index is in view order; the model row is needed once the list is
                // sorted or filtered.
                int lovRow = myLovPanel.getJTable().convertRowIndexToModel(viewRow);
                for (int i = 0; i < myColumns.length; i++) {
                    Object value = lov.getValueAt(lovRow, lov.findColumn(myLovColumns[i]));
                    int column = myModel == null ? -1 : myModel.findColumn(myColumns[i]);
                    // The value mapped to the edited cell's own column becomes the editor value
                    // that stopCellEditing hands to the table; it is also written through
                    // setValueAt below like the other columns.
                    if (column == myColumn) {
                        myValue = value;
                    }
                    if (column != -1 && myRow >= 0) {
                        // Other target columns are written straight into the edited model row; a
                        // target column the edited model lacks is skipped.
                        myModel.setValueAt(value, myRow, column);
                    }
                }
                // The dialog is hidden before the edit is stopped, which also lets the modal
                // setVisible call in showLovEditorDialog return.
                close();
                stopCellEditing();
                return true;
            }
            return false;
        }

        /**
        * leave the value as it is
        * @return true if the editing stopped
        */
        public boolean doCancel() {
            // windows owned by the dialog (a map) hide with it and may cancel while it closes
            if (myClosing) {
                // Already closing: the edit is left as it is and true reported.
                return true;
            }
            close();
            cancelCellEditing();
            return true;
        }

        private void close() {
            if (myDialog != null && !myClosing) {
                // The flag covers the whole of setVisible(false), during which doCancel may be
                // called again and must not cancel a second time; finally clears it even if hiding
                // throws.
                myClosing = true;
                try {
                    myDialog.setVisible(false);
                } finally {
                    myClosing = false;
                }
            }
        }
    }
}
