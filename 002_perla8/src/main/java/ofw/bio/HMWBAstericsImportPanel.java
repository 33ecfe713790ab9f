package ofw.bio;

import java.sql.SQLException;

import was.phylib.PhylibImportPanel;

import xcnf.dbiPackage.SqlExecutor;

/**
 * Import panel of the ASTERICS results (view OFW_ASTERICS_IMP), with the results for heavily
 * modified water bodies (HMWB_* columns): the probe key is the first column of the result file,
 * the results go to the evaluation row of the probe, which is created when missing.
 */
public abstract class HMWBAstericsImportPanel extends PhylibImportPanel {
  private static final long serialVersionUID = 1L;

  protected HMWBAstericsImportPanel() {
    importView = "OFW_ASTERICS_IMP";
    dstProbeNr = "PROB_NR";
    // The trailing dot is part of the value as set.
    dstTableSyn = "Z.";
    keyColumn = "PROB_NR";
  }

  /** The table of the probes. */
  protected abstract String getProbeTableName();

  /** The table of the evaluation results of the probes. */
  protected abstract String getProbeAuswertungTableName();

  @Override protected void createDstRows(final String whereInList) throws SQLException {
    dstTable = getProbeAuswertungTableName();
    // Adds a row only for a probe that exists and has no evaluation row yet, so running it again
    // adds nothing.
    final String insert = "insert into " + dstTable + " (prob_nr) select prob_nr from "
        + getProbeTableName() + " where prob_nr = ? and prob_nr not in (select prob_nr from "
        + dstTable + ")";
    // "(1, 2,3)" gives 1, 2 and 3. Each part must parse as a long.
    for (final String probNr : whereInList.replaceAll("[()\\s]", "").split(",")) {
      SqlExecutor.executeCmd(getViewContext(), insert, Long.valueOf(probNr));
    }
  }
}
