package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.ViewContext;
import xcnf.swing.XJButton;

/**
* Modal dialog that edits one record of a view (a satellite), e.g. options or a search string
*/
public final class XViewDialog {

    /**
     * Only static methods; no instances.
     */
    private XViewDialog() {
    }

    /**
    * @return an editable record of the view (a new row of a model without data), null on error
    */
    public static IViewSatellite createSatellite(String viewName, ViewContext context) {
        try {
            // noData() gives a model without rows, so the inserted row is the only one and becomes
            // the record.
            IViewModel model = ViewModelGenerator.generator(context).viewName(viewName).noData().generateViewModel();
            return new RowSatellite(model, model.insertRow());
        } catch (Exception exc) {
            // The error is reported here, and callers get null, so they must check the result.
            Global.err("Die Ansicht " + viewName + " kann nicht erzeugt werden.", exc);
            return null;
        }
    }

    public static IViewSatellite openDialog(String viewName, Frame owner, IViewSatellite sat, ViewContext context) {
        // The frame serves both as owner and as the component the dialog is centred on.
        return openDialog(viewName, owner, owner, sat, null, null, context);
    }

    /**
    * edit the record in a dialog
    * @param sat the record, null for a new one
    * @param title the dialog title, null for the view's
    * @param modifier changes the view description, may be null
    * @return the record, null if cancelled
    */
    public static IViewSatellite openDialog(String viewName, Frame owner, Component parent, IViewSatellite sat,
            String title, IViewDescModifier modifier, ViewContext context) {
        IViewSatellite s = sat != null ? sat : createSatellite(viewName, context);
        // Creating the record failed and was already reported.
        if (s == null) {
            return null;
        }
        try {
            IViewModel model = s.getMasterBaseModel();
            ViewPanelGenerator vpg = ViewPanelGenerator.generator(context);
            if (modifier != null) {
                // Must run before setViewModel and generateViewPanel so the panel is built from
                // the changed description.
                modifier.modifyViewDesc(model.getViewDesc());
            }
            vpg.setViewModel(model, model.getViewDesc());
            IViewPanel panel = vpg.generateViewPanel();
            panel.init();
            // Selects the record's row so the panel shows and edits that record.
            panel.setRowSelection(s.getBaseRowIndex());
            // The title falls back from the argument to the view title to the view name.
            String t = title != null ? title : model.getViewDesc().viewTitle != null ? model.getViewDesc().viewTitle : viewName;
            // Cancel returns null but leaves values already stored in the model as they are; OK
            // returns the same record object.
            return showModal(owner, parent, t, panel, false) ? s : null;
        } catch (Exception exc) {
            Global.err("Der Dialog " + viewName + " kann nicht geöffnet werden.", exc);
            return null;
        }
    }

    /**
    * show the panel in a modal dialog with OK and Abbrechen
    * @param pick the rows are chosen, not edited: a double click is OK
    * @return true for OK
    */
    static boolean showModal(Window owner, Component parent, String title, final IViewPanel panel, boolean pick) {
        // An explicit owner wins, else the window holding the parent, else the dialog has no
        // owner.
        Window w = owner != null ? owner : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        // APPLICATION_MODAL makes setVisible(true) block until one of the buttons hides the
        // dialog.
        final JDialog dialog = new JDialog(w, title, JDialog.ModalityType.APPLICATION_MODAL);
        // A one-element array, since the lambda can only capture effectively final locals.
        final boolean[] ok = new boolean[1];
        XJButton okButton = new XJButton("OK");
        okButton.addActionListener(e -> {
            // An open cell edit is committed first; if it can't be (invalid value), the dialog
            // stays open.
            if (!(panel instanceof ViewPanel) || ((ViewPanel) panel).stopEditing()) {
                ok[0] = true;
                dialog.setVisible(false);
            }
        });
        XJButton cancel = new XJButton("Abbrechen");
        cancel.addActionListener(e -> dialog.setVisible(false));
        if (pick) {
            panel.getJTable().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        // Run later, after the table has handled the press and selected the
                        // clicked row.
                        SwingUtilities.invokeLater(okButton::doClick);
                    }
                }
            });
        }
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancel);
        dialog.getContentPane().add(panel.getComp(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        // With a null parent the dialog is centred on the screen.
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // Each call builds a new dialog, so it is disposed rather than kept.
        dialog.dispose();
        // False for Abbrechen and for closing the window.
        return ok[0];
    }

    /**
    * A row of a model as a record
    */
    private static final class RowSatellite implements IViewSatellite {
        private final IViewModel myModel;
        private final int myRow;

        RowSatellite(IViewModel model, int row) {
            myModel = model;
            myRow = row;
        }

        @Override
        public int findColumn(String columnName) {
            return myModel.findColumn(columnName);
        }

        @Override
        public Object getValueAt(int column) {
            return myModel.getValueAt(myRow, column);
        }

        @Override
        public void setValueAt(Object value, int column) {
            myModel.setValueAt(value, myRow, column);
        }

        @Override
        public boolean isModified(int column) {
            return myModel.isModified(myRow, column);
        }

        @Override
        public int getBaseRowIndex() {
            return myRow;
        }

        @Override
        public int[] getBaseRowIndizes() {
            // A record always covers exactly one row.
            return new int[] { myRow };
        }

        @Override
        public IViewModel getMasterBaseModel() {
            return myModel;
        }
    }
}
