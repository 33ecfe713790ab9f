/*
 * Checks H2PerlaLosHelper.generateProben on a fresh H2 database for each test. Setup logs in and
 * seeds order 4711 with two sampling sites. The tests then call generateProben and read PERLA_PN
 * and PERLA_PROBE back as concatenated strings, so one list comparison covers every row. The
 * boolean argument chooses between one sampling per component and one sampling per site holding
 * all of that site's probes.
 */
package renviren.perla8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

/** The samplings and probes of an imported order (PerlaLosHelper.generateProben on H2). */
public class PerlaLosHelperTest {
    @TempDir
    Path dir;

    /**
     * One context is shared by setup, the helper calls and rows(), and close() destroys it after
     * each test.
     */
    private ViewContext ctx;

    @BeforeEach
    void order() throws Exception {
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4711, 'Neckar')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (1, 4711)");
        // site 100: macrozoobenthos and diatoms, site 101: macrophytes
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, M_BIOKOMPONENTE)"
                + " values (100, 1, 4711, 10, 129), (101, 1, 4711, 11, 4)");
    }

    @AfterEach
    void close() {
        ctx.destroy();
        clearSettings();
    }

    private List<String> rows(String sql) throws Exception {
        return SqlExecutor.selectList(ctx, sql, String.class);
    }

    @Test
    void oneSamplingAndProbePerComponentAndExistingRowsStay() throws Exception {
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, false);
        // The second call must neither add nor change rows, so each expected row appears once.
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, false);

        assertEquals(List.of("10/100/1", "10/100/128", "11/101/4"),
                rows("select MST_NR||'/'||PNST_NR||'/'||BIOK_NR from PERLA_PN order by 1"));
        // "order by 1" sorts the strings, so "1/100/128=128" comes before "1/100/1=1": at the
        // fifth character, '2' sorts before '='.
        assertEquals(List.of("1/100/128=128", "1/100/1=1", "1/101/4=4"),
                rows("select p.AUFTRAG_NR||'/'||p.PNST_NR||'/'||p.M_BIOKOMPONENTE||'='||pn.BIOK_NR"
                        + " from PERLA_PROBE p join PERLA_PN pn on pn.PN_NR = p.PN_NR order by 1"));
    }

    @Test
    void perProbestelleOneSamplingHoldsAllProbesOfTheSite() throws Exception {
        // With true, the sampling keeps the site's own component 129, while its probes still carry
        // 128 and 1.
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, true);

        assertEquals(List.of("100/129", "101/4"), rows("select PNST_NR||'/'||BIOK_NR from PERLA_PN order by 1"));
        assertEquals(List.of("100/128=129", "100/1=129", "101/4=4"),
                rows("select p.PNST_NR||'/'||p.M_BIOKOMPONENTE||'='||pn.BIOK_NR"
                        + " from PERLA_PROBE p join PERLA_PN pn on pn.PN_NR = p.PN_NR order by 1"));
    }
}
