/*
 * Model for the result row under a probe. An insert is allowed only when the row is linked to
 * exactly one master probe row, that probe has no C_TAXA flag set, and no result row exists yet.
 * When a new row is initialised, the probe's M_BIOKOMPONENTE bit mask decides which class columns
 * are preset to NICHT_BEWERTET.
 */
package renviren.perla8.view.model;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.viewModelPackage.SimpleViewModel;

public class PerlaWbtErgebnisFlModel extends SimpleViewModel {

    /**
     * The value written into KLASSE_DM, KLASSE_MP or KLASSE_PB when a new row is preset.
     */
    private static final Integer NICHT_BEWERTET = 7;

    @Override
    public boolean canInsert(boolean accessControl) {
        final IViewModel probe = getMasterModel();
        if (probe == null) {
            return false;
        }
        int[] masterRows = getMasterBaseRowIndizes(this);

        // Grouped as (linked to one probe && no taxa) ? (no rows yet ? super.canInsert : false) :
        // false.
        return isLinkedToExactOneProbe(masterRows)
                && !existTaxaInProbe(probe, masterRows) ? getRowCount() > 0 ? false : super.canInsert(accessControl)
                : false;
    }

    @Override
    protected void initRow(int row, int linkRowIndex) {
        super.initRow(row, linkRowIndex);

        final IViewModel probe = getMasterModel();
        if (probe == null) {
            return;
        }
        final int colMBiokomponente = probe.findColumn("M_BIOKOMPONENTE");
        if (colMBiokomponente < 0) {
            return;
        }
        int probeRow = getMasterBaseRow();

        if (probeRow > -1) {
            // Biokomponenten-Bitmaske der Probe entscheidet, welche Klassen vorbelegt werden
            int biokomp = ((Number) probe.getValueAt(probeRow, colMBiokomponente)).intValue();
            // A mask of 12 (4 | 8) presets KLASSE_MP and KLASSE_PB but leaves KLASSE_DM untouched,
            // since bit 0x80 is clear.
            if ((biokomp & 0x80) > 0) {
                setValueAt(NICHT_BEWERTET, row, findColumn("KLASSE_DM"));
            }
            if ((biokomp & 4) > 0) {
                setValueAt(NICHT_BEWERTET, row, findColumn("KLASSE_MP"));
            }
            if ((biokomp & 8) > 0) {
                setValueAt(NICHT_BEWERTET, row, findColumn("KLASSE_PB"));
            }
        }
    }

    private boolean isLinkedToExactOneProbe(int[] masterRows) {
        return masterRows.length == 1;
    }

    private boolean existTaxaInProbe(final IViewModel probe, int[] masterRows) {
        // If the probe has no C_TAXA column, the probe is treated as having no taxa.
        final int colCTaxa = probe.findColumn("C_TAXA");
        if (colCTaxa < 0) {
            return false;
        }
        for (int probeRow : masterRows) {
            if ((Boolean) probe.getValueAt(probeRow, colCTaxa)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a satellite an empty array is returned, so isLinkedToExactOneProbe fails and
     * canInsert refuses.
     */
    private int[] getMasterBaseRowIndizes(IViewModel model) {
        final IViewSatellite sat = model.getSatellite();
        if (sat == null) {
            return new int[0];
        }
        return sat.getBaseRowIndizes();
    }
}
