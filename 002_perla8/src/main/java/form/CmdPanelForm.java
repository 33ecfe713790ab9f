/*
 * Adds a "PDF-Formular..." button that writes the mask on the front tab as a PDF form of the
 * selected table rows, in a temporary file opened for the user. getFormMaskPaneFromTabbedPaneAt
 * takes the mask component of a tab and pairs it with the PANE_PARAMS value that getPaneParams
 * looks up for that tab's title. Any failure is reported through Global.err.
 */
package form;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.TabModelGenerators;
import xcnf.cnfViewPackage.XTabbedPane;
import xcnf.swing.XJButton;

/**
 * Command panel of the form views: prints the mask shown in front as PDF form of the selected
 * rows.
 */
public class CmdPanelForm extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        XJButton pdf = new XJButton("PDF-Formular...");
        pdf.addActionListener(e -> {
            try {
                JTabbedPane tabs = ((XTabbedPane) myViewPanel.getXTabbedPane()).getTabbedPane();
                // getSelectedIndex gives -1 when no tab is selected, so the first tab is used
                // instead.
                getFormMaskPaneFromTabbedPaneAt(myViewPanel, Math.max(0, tabs.getSelectedIndex())).doPdf(false, null);
            } catch (Exception exc) {
                Global.err("Das PDF-Formular kann nicht erstellt werden.", exc);
            }
        });
        add(pdf);
    }

    /**
     * @return the mask on the given tab of the panel's masks as form
     */
    public static FormMaskPane getFormMaskPaneFromTabbedPaneAt(IViewPanel panel, int tabIndex) throws Exception {
        JTabbedPane tabs = ((XTabbedPane) panel.getXTabbedPane()).getTabbedPane();
        Component tab = tabs.getComponentAt(tabIndex);
        // A tab holds the mask either directly or inside a JScrollPane, whose viewport view is
        // then the mask.
        JComponent mask = (JComponent) (tab instanceof JScrollPane ? ((JScrollPane) tab).getViewport().getView() : tab);
        return new FormMaskPane(panel, mask, getPaneParams(panel, tabs.getTitleAt(tabIndex)));
    }

    private static String getPaneParams(IViewPanel panel, String maskPane) throws Exception {
        ViewDesc vd = panel.getViewDesc();
        IViewModel tabModel = TabModelGenerators.createCnfTabModel(panel.getViewContext(), vd.viewName, 1, false,
                vd.selectMask, vd.maskMask);
        int paneIndex = tabModel.findColumn("MASK_PANE");
        for (int row = 0; row < tabModel.getRowCount(); row++) {
            // The first row whose MASK_PANE equals the tab title wins; with no match the result is
            // null and FormMaskPane uses a plain panel.
            if (maskPane.equals(tabModel.getValueAt(row, paneIndex))) {
                return (String) tabModel.getValueAt(row, tabModel.findColumn("PANE_PARAMS"));
            }
        }
        return null;
    }
}
