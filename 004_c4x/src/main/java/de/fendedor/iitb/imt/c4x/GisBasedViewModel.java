package de.fendedor.iitb.imt.c4x;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.viewModelPackage.SimpleViewModel;

/**
 * Return {@link #mapRow(int) mapped} column values when the business object that
 * is associated with the current view is mapped to a single business object type.
 * The {@code MAPPING} link in the business object view is used to determine the
 * mapping detail view.
 */
public final class GisBasedViewModel extends SimpleViewModel {
    /**
     * Deze/-Serialisierung
     */
    private static final long serialVersionUID = 1008812411204552446L;

    private static final String LINK_NAME = "MAPPING";

    private IViewPanel viewPanel;

    private IViewModel mappedModel;

    private int[] colMap;

    /**
     * -1 means no row has been mapped, so the next mapRow refreshes the mapped model.
     */
    private int currentRowIndex = -1;

    /**
     * Set during the mapped model refresh so re-entrant reads fall back to this model's own
     * values.
     */
    private boolean refreshingMappedModel;

    /**
     * @see xcnf.viewModelPackage.SimpleViewModel#init(int)
     */
    @Override
    public void init(int view) {
        internalReset();
    }

    /**
     * @see xcnf.viewModelPackage.SimpleViewModel#clear()
     */
    @Override
    public void clear() {
        internalReset();
    }

    /**
     * @see xcnf.viewModelPackage.SimpleViewModel#isModified()
     */
    @Override
    public boolean isModified() {
        // do not deal with modified state. the modified state is determined by ourselves.
        return false;
    }

    private void internalReset() {
        currentRowIndex = -1;
        // A null colMap makes ensureInit rebuild the mapping on next access.
        colMap = null;
        refreshingMappedModel = false;
    }

    private void ensureInit() {
        if (colMap == null) {
            // The parent is only looked up lazily, because it may not be set yet at init time.
            viewPanel = (IViewPanel) getParent();
            mappedModel = initMappedModel();
            int colNo = getColumnCount();
            colMap = new int[colNo];
            for (int i = 0; i < colNo; i++)
                colMap[i] = mapColumn(i);
            currentRowIndex = -1;
        }
    }

    /**
     * @see xcnf.viewModelPackage.SimpleViewModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ensureInit();
        if (!refreshingMappedModel) {
            int mappedColIndex = colMap[columnIndex];
            if (mappedColIndex >= 0) {
                int mappedRowIndex = mapRow(rowIndex);
                if (mappedRowIndex >= 0)
                    return mappedModel.getValueAt(mappedRowIndex, mappedColIndex);
            }
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    /**
     * @return {@code true} if there is a mapping for the specified row. {@code false} if the mapped
     *         attribute for ths row has no value and therefore the column values of this row cannot be
     *         mapped.
     */
    public boolean canMapRow(int rowIndex) {
        ensureInit();
        // Without a MAPPING link every row counts as mappable, since values simply come from this
        // model.
        return mappedModel == null || (mapRow(rowIndex) >= 0);
    }

    private IViewModel initMappedModel() {
        LinkDesc ld = viewPanel.getLinkDesc(LINK_NAME);
        return (ld == null) ? null : viewPanel.makeDetailPanel(LINK_NAME).getViewModel();
    }

    private int mapRow(int rowIndex) {
        if (currentRowIndex != rowIndex) {
            currentRowIndex = rowIndex;
            refreshingMappedModel = true;
            try {
                // Selecting the row makes it the master row that the detail model then refreshes
                // from.
                viewPanel.getJTable().setRowSelectionInterval(rowIndex, rowIndex);
                mappedModel.setMasterRows();
                mappedModel.refresh(null);
            } catch (Exception ex) {
                Global.err(ex);
                // currentRowIndex is already updated, so a failed row is not retried until another
                // row is mapped.
                return -1;
            } finally {
                refreshingMappedModel = false;
            }
        }
        // The last row of the mapped model is used; an empty result gives -1 and so no mapping.
        return mappedModel.getRowCount() - 1;
    }

    private int mapColumn(int columnIndex) {
        if (mappedModel == null)
            return -1;
        // Columns are matched by name; a name missing from the mapped model is expected to give a
        // negative index, leaving the column unmapped.
        return mappedModel.findColumn(getColumnName(columnIndex));
    }
}
