package wfis.perla8;

import java.sql.SQLException;

import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

/**
 * Makes the samplings (PERLA_PN) and probes (PERLA_PROBE) of an imported order; the database
 * dialect gives the expression for the next value of a sequence.
 */
public interface PerlaLosHelper {

    /**
     * @return the SQL expression that takes the next value of the sequence
     */
    String getNextvalFrom(String sequenceName);

    /**
     * For every sampling site (PERLA_PNST) of the export and every biocomponent in its
     * M_BIOKOMPONENTE mask: one sampling, or one per site for all its components when
     * probenahmePerProbestelle, and one probe per component. Rows that exist are kept.
     */
    default void generateProben(final ViewContext ctx, final Long exportNr, final boolean probenahmePerProbestelle)
            throws SQLException {
        // In per-site mode the whole site mask is the key, so mask 129 gives one sampling with
        // BIOK_NR 129. Otherwise components 1 and 128 each get one sampling.
        final String biok = probenahmePerProbestelle ? "s.M_BIOKOMPONENTE" : "b.BIOKOMPONENTE_NR";
        final String sites = " from PERLA_PNST s, OFW_SL_BIOKOMPONENTE b";
        // A component belongs to a site when its number's bit is set in the site's mask.
        final String ofExport = " where s.EXPORT_NR = ? and bitand(s.M_BIOKOMPONENTE, b.BIOKOMPONENTE_NR) <> 0";
        // Distinct runs before the sequence call, so each key draws one number. The not exists
        // check lets a rerun add nothing twice.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, BIOK_NR)"
                + " select " + getNextvalFrom("PERLA_PN_S") + ", EXPORT_NR, MST_NR, PNST_NR, BIOK from"
                + " (select distinct s.EXPORT_NR, s.MST_NR, s.PNST_NR, " + biok + " BIOK" + sites + ofExport
                + " and not exists (select 1 from PERLA_PN pn where pn.EXPORT_NR = s.EXPORT_NR"
                + " and pn.MST_NR = s.MST_NR and pn.PNST_NR = s.PNST_NR and pn.BIOK_NR = " + biok + "))", exportNr);
        // Must follow the sampling insert, because each probe finds its sampling through the same
        // BIOK key.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE)"
                + " select " + getNextvalFrom("PERLA_PROBE_S") + ", pn.PN_NR, s.AUFTRAG_NR, s.PNST_NR, b.BIOKOMPONENTE_NR"
                + sites + ", PERLA_PN pn" + ofExport + " and pn.EXPORT_NR = s.EXPORT_NR and pn.MST_NR = s.MST_NR and pn.PNST_NR = s.PNST_NR"
                + " and pn.BIOK_NR = " + biok
                + " and not exists (select 1 from PERLA_PROBE p where p.M_BIOKOMPONENTE = b.BIOKOMPONENTE_NR"
                + " and p.AUFTRAG_NR = s.AUFTRAG_NR and p.PNST_NR = s.PNST_NR)",
                exportNr);
    }
}
