/*
 * Table model for taxon rows under one selected master sample row, adding cell edit rules and
 * linked cell updates on top of BioMwModel's recomputation. init looks up every column index by
 * name, and the other methods rely on those indexes, so init has to run first. isCellEditable
 * applies its checks in order: base rule, the sample biokomponente column, the from-taxa columns,
 * then cells that need a taxon number and a dimension. setValueAt clears or fills dependent cells,
 * such as free text, dimension, measured value and the paired remark columns, before storing the
 * value and firing a row update.
 */
package perla8.view.model;

import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewModels;
import xcnf.keyListPackage.KeyListManager;

public final class NewTaxonModel extends BioMwModel {

    private static final long serialVersionUID = 3563900464220458059L;

    private int dvNrIndex;
    private int dimNrIndex;
    private int geschlechtNrIndex;
    private int vitalitaetNrIndex;
    private int indBelegIndex;
    private int indLaborIndex;
    private int biokomponenteIndex;
    private int messwertIndex;
    private int form_nrIndex;
    private int biokomponente_probeIndex;
    private int fromTaxaIndex;
    private int from_dvnrIndex;
    private int fromTaxaNameIndex;

    private int bemerkungIndex;
    private int bemerkungDuplIndex;
    private int cfIndex;
    private int freitextTaxonIndex;

    @Override
    public void init(int rows) {
        super.init(rows);
        biokomponenteIndex = findColumn("BIOKOMPONENTE_NR");
        dvNrIndex = findColumn("DV_NR");
        dimNrIndex = findColumn("DIMENSION_NR");
        geschlechtNrIndex = findColumn("GESCHLECHT_NR");
        vitalitaetNrIndex = findColumn("VITALITAET_NR");
        indBelegIndex = findColumn("IND_BELEG");
        indLaborIndex = findColumn("IND_LABOR");
        messwertIndex = findColumn("MESSWERT");
        form_nrIndex = findColumn("FORM_NR");
        biokomponente_probeIndex = findColumn("M_BIOKOMPONENTE");
        cfIndex = findColumn("CF");
        fromTaxaIndex = findColumn("FROM_TAXA");
        from_dvnrIndex = findColumn("FROM_DVNR");
        fromTaxaNameIndex = findColumn("FROM_TAXA_NAME");
        bemerkungIndex = findColumn("BEMERKUNGEN");
        bemerkungDuplIndex = findColumn("BEMERKUNGEN_DUPL");
        freitextTaxonIndex = findColumn("FREITEXT_TAXON");
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        if (!super.isCellEditable(rowIndex, columnIndex)) {
            return false;
        }

        // The sample biokomponente column is editable whenever the base model allows it.
        if (columnIndex == biokomponente_probeIndex) {
            return true;
        }

        Number dvNr = (Number)getValueAt(rowIndex, dvNrIndex);
        // From-taxa group: all three are editable while there is no taxon number, or while all
        // three are empty. Otherwise only the filled ones are, so with only FROM_TAXA set, just
        // FROM_TAXA stays editable.
        if (columnIndex == fromTaxaIndex || columnIndex == from_dvnrIndex || columnIndex == fromTaxaNameIndex) {
            if (dvNr == null) {
                return true;
            }
            if (getValueAt(rowIndex, fromTaxaIndex) == null && getValueAt(rowIndex, from_dvnrIndex) == null && getValueAt(rowIndex, fromTaxaNameIndex) == null) {
                return true;
            }
            return getValueAt(rowIndex, columnIndex) != null;
        }

        // Every remaining column needs a taxon number.
        if (dvNr == null) {
            return false;
        }

        // free text only for taxon number 0
        if (columnIndex == freitextTaxonIndex) {
            return dvNr.intValue() == 0;
        }
        // ALLOW ENTERING CF
        if (columnIndex == cfIndex) {
            return true;
        }

        Number dim = (Number)getValueAt(rowIndex, dimNrIndex);
        // ALLOW ENTERING DIMENSION
        if (columnIndex == dimNrIndex) {
            // Dimension is editable when it is empty, when the biokomponente has bit 128, or when
            // the row's biokomponente shares no bit with the master sample's.
            return dim == null || isD(rowIndex) || isUngleichProbe(rowIndex);
        }
        // MUST HAVE DIMENSION SET 
        if (dim == null) {
            return false;
        }

        // ALLOW ENTERING GESCHLECHT, VITALITAET, BELEG und LABOR for MZB
        if (columnIndex == geschlechtNrIndex || columnIndex == vitalitaetNrIndex || columnIndex == indBelegIndex || columnIndex == indLaborIndex) {
            // Mask 3 tests bits 1 and 2: biokomponente 2 gives 2 and enables these cells, while 4
            // gives 0 and disables them.
            return isMZB(rowIndex);
        }

        // ALLOW ENTERING THE REST
        return true;
    }

    @Override
    public boolean notNull(int rowIndex, int columnIndex) {
        // The from-taxa cells are required exactly when there is no taxon number. Free text is
        // required exactly when it is editable, which needs taxon number 0.
        if (columnIndex == fromTaxaIndex || columnIndex == from_dvnrIndex || columnIndex == fromTaxaNameIndex) {
            return getValueAt(rowIndex, dvNrIndex) == null;
        }
        if (columnIndex == freitextTaxonIndex) {
            return isCellEditable(rowIndex, columnIndex);
        }
        return super.notNull(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex == dvNrIndex) {
            Number oldValue = (Number)getValueAt(rowIndex, dvNrIndex);
            Number newValue = (Number)value;
            // A new taxon 0 clears the free text so it must be entered, and any other number fills
            // it with "-". A null or unchanged value leaves it alone. These nested calls pass
            // through this method again and store through super.
            if (newValue != null && !newValue.equals(oldValue)) {
                if (newValue.longValue() == 0) {
                    setValueAt(null, rowIndex, freitextTaxonIndex);
                } else {
                    setValueAt("-", rowIndex, freitextTaxonIndex);
                }
            }
        } else if (columnIndex == biokomponenteIndex) {
            // This checks the new biokomponente against the row's current dimension.
            if (!checkDimTaxon((Number)getValueAt(rowIndex, dimNrIndex), (Number)value)) {
                setValueAt(null, rowIndex, dimNrIndex);
            }
        } else if (columnIndex == dimNrIndex) {
            Number oldValue = (Number)getValueAt(rowIndex, dimNrIndex);
            Number newValue = (Number)value;
            // Any dimension change clears the measured value, and so does an old null, even when
            // the new value is also null.
            if (oldValue == null || !oldValue.equals(newValue)) {
                setValueAt(null, rowIndex, messwertIndex);
            }
        } else if (columnIndex == biokomponente_probeIndex) {
            // Stored with silentSetValue and returned at once, skipping super.setValueAt, its
            // recomputation and the row update event.
            silentSetValue(value, rowIndex, columnIndex);
            return;
        } else if (columnIndex == bemerkungIndex) {
            // The two remark columns mirror each other. Writing via super bypasses this branch, so
            // the copy does not bounce back.
            super.setValueAt(value, rowIndex, bemerkungDuplIndex);
        } else if (columnIndex == bemerkungDuplIndex) {
            super.setValueAt(value, rowIndex, bemerkungIndex);
        } else if (columnIndex == form_nrIndex && value == null) {
            return;
        }
        super.setValueAt(value, rowIndex, columnIndex);
        // The whole row is repainted because dependent cells may have changed above.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @Override
    public boolean canInsert(boolean accessControl) {
        // Inserting needs exactly one selected master row to attach the new taxon to.
        if (ViewModels.retrieveMasterSelection(this).length != 1) {
            return false;
        }
        return super.canInsert(accessControl);
    }

    private boolean isMZB(int rowIndex) {
        Number biok = (Number)getValueAt(rowIndex, biokomponenteIndex);
        return biok == null ? false : (biok.intValue() & 3) > 0;
    }

    private boolean isD(int rowIndex) {
        Number biok = (Number)getValueAt(rowIndex, biokomponenteIndex);
        return biok == null ? false : (biok.intValue() & 128) > 0;
    }

    private boolean isUngleichProbe(int rowIndex) {
        IViewModel probeModel = getMasterModel();
        if (probeModel == null) {
            // Without a master model the row is treated as differing, so its dimension stays
            // editable.
            return true;
        }
        int rowProbe = getMasterBaseRow();
        Number biokProbe = (Number)probeModel.getValueAt(rowProbe, probeModel.findColumn("M_BIOKOMPONENTE"));
        Number bioktaxon = (Number)getValueAt(rowIndex, biokomponenteIndex);
        // With taxon biokomponente 4 and sample 3, 4 & 3 is 0, so they differ; a null on either
        // side counts as not differing.
        return bioktaxon == null || biokProbe == null ? false : (bioktaxon.intValue() & biokProbe.intValue()) == 0;
    }

    private boolean checkDimTaxon(Number dimNr, Number bkNr) {
        if (dimNr == null || bkNr == null) {
            return true;
        }
        // Looks up the dimension in the OFW_SL_DIMENSION key list and requires its M_BIOKOMPONENTE
        // mask to share a bit with the biokomponente. Mask 3 with 2 fits, while mask 3 with 4
        // makes the caller clear the dimension.
        IKeyList kl = getViewContext().getInstance(KeyListManager.class).getKeylist("OFW_SL_DIMENSION");
        IViewModel klModel = kl.getBaseModel();
        int row = kl.getRow(dimNr);
        Number mBiokomponente = (Number)klModel.getValueAt(row, klModel.findColumn("M_BIOKOMPONENTE"));
        return (mBiokomponente.intValue() & bkNr.intValue()) > 0;
    }

}
