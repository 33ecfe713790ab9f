/*
 * Builds one export with an order, a site and a sampling point, generates its probes and gives
 * each probe two diatom valve counts. The tests then edit the PERLA_MESSWERT view model to check
 * the derived percentages and individuals, the percentage limit on save and how a biocomponent
 * choice resets the dimension. Each test gets a fresh database in the temporary directory and a
 * fresh model; teardown closes the context.
 */
package perla8.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renviren.perla8.H2PerlaLosHelper;

import xcnf.app.XLogin;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.dbiPackage.SqlExecutor;

/** Data entry on the measured values of a diatom probe (view PERLA_MESSWERT with BioMwModel). */
public class BioMwModelTest {
    @TempDir
    Path dir;

    private ViewContext ctx;
    private IViewModel model;

    @BeforeEach
    void probe() throws Exception {
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4711, 'Neckar')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (1, 4711)");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_MST (MST_NR, EXPORT_NR, GCODE) values (10, 4711, 'N-01')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, M_BIOKOMPONENTE)"
                + " values (100, 1, 4711, 10, 128)");
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, false);
        // two counted diatom taxa (dimension 14 = Anzahl Schalen), 30 and 70 valves
        for (int valves : new int[] { 30, 70 }) {
            // Inserts one row per count for every row of PERLA_PROBE, numbered from the sequence;
            // the ? takes the valve count.
            SqlExecutor.executeCmd(ctx, "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT)"
                    + " select PERLA_MESSWERT_S.nextval, PROB_NR, 900005, 14, ? from PERLA_PROBE", valves);
        }
        // The model is built after the inserts, so its rows hold both counts.
        model = ViewModelGenerator.generator(ctx).viewName("PERLA_MESSWERT").generateViewModel();
    }

    @AfterEach
    void close() {
        ctx.destroy();
        clearSettings();
    }

    /**
     * Finds a row by its MESSWERT compared as a double and returns -1 if no row has that value, so
     * the values must be unique among the rows.
     */
    private int row(double messwert) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (((Number) model.getValueAt(row, model.findColumn("MESSWERT"))).doubleValue() == messwert) {
                return row;
            }
        }
        return -1;
    }

    @Test
    void aChangedValveCountRecalculatesPercentAndIndividualsOfAllDiatoms() throws Exception {
        // The view's base model is a BioMwModel, whose recalculation the checks below rely on.
        assertInstanceOf(BioMwModel.class, model.getBaseModel());
        model.setValueAt(40.0, row(30), model.findColumn("MESSWERT"));

        // The sum becomes 40 + 70 = 110, so 40 is about 36.36 percent and 70 about 63.64; the
        // changed row is looked up by its new value, 40.
        assertEquals(40 * 100 / 110.0, (Double) model.getValueAt(row(40), model.findColumn("PROZENT")), 1e-9);
        assertEquals(70 * 100 / 110.0, (Double) model.getValueAt(row(70), model.findColumn("PROZENT")), 1e-9);
        // The unchanged count keeps 70 individuals.
        assertEquals(70.0, ((Number) model.getValueAt(row(70), model.findColumn("INDIVIDUEN"))).doubleValue(), 1e-9);
        model.save(true);
        assertEquals(List.of(40.0, 70.0), SqlExecutor.selectList(ctx, "select MESSWERT from PERLA_MESSWERT order by 1", Double.class));
    }

    @Test
    void aPercentageAbove100IsRefusedOnSaving() throws Exception {
        int row = row(30);
        // Under dimension 13 the test expects a value outside 0 to 100 percent to be refused when
        // it is saved, not when it is set.
        model.setValueAt(13, row, model.findColumn("DIMENSION_NR"));
        model.setValueAt(150.0, row, model.findColumn("MESSWERT"));

        Exception refused = assertThrows(Exception.class, () -> model.save(true));
        assertTrue(String.valueOf(refused.getMessage()).contains("Messwert muss zwischen 0 und 100% liegen"), refused.getMessage());
        // The refused save writes nothing, and both original counts stay in the table.
        assertEquals(List.of(30.0, 70.0), SqlExecutor.selectList(ctx, "select MESSWERT from PERLA_MESSWERT order by 1", Double.class));
    }

    @Test
    void aBiocomponentThatDoesNotFitTheDimensionClearsIt() throws Exception {
        IViewModel entry = ViewModelGenerator.generator(ctx).viewName("PERLA_MESSWERT_EINGABE").generateViewModel();
        // phytobenthos (8) is not counted in valves (dimension 14)
        entry.setValueAt(8, 0, entry.findColumn("BIOKOMPONENTE_NR"));
        // The dimension is cleared rather than the biocomponent being refused.
        assertEquals(null, entry.getValueAt(0, entry.findColumn("DIMENSION_NR")));
    }
}
