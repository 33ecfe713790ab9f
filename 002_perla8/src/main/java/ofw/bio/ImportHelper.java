/*
 * Checks an imported evaluation against its probe's stored export time. The probe key carries the
 * probe number and export time; both are checked against perla_probe, and only a match writes the
 * probe number into the import row.
 */
package ofw.bio;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

public final class ImportHelper {
  private static final Logger LOGGER = LoggerFactory.getLogger(ImportHelper.class);
  private static final String SELECT_EXPORT_DATE = 
      "select datum_exp_ausw from perla_probe where prob_nr=?";
  
  private ImportHelper() {
  }
  
  public static String checkInvalid(final ViewContext ctx, final String probKey,
      final IViewModel model, final int row, final String idColumn) {
    // The key must end in ".../probNr/exportMillis". E.g. "x/42/1000" gives probNr 42 and expDatum
    // 1000; earlier parts are ignored, and non-numeric parts throw NumberFormatException.
    final String[] parts = probKey.split("/");
    if (parts.length < 2) {
      return "Ungültiger Probenkey";
    }
    final Long expDatum = Long.valueOf(parts[parts.length - 1]);
    final Long probNr = Long.valueOf(parts[parts.length - 2]);
    try {
      final Long expDatumDb = SqlExecutor.selectOptionalValue(ctx, SELECT_EXPORT_DATE, Long.class,
          probNr);
      // A null result is reported as a missing probe.
      if (expDatumDb == null) {
        return  "Probe " + probNr + " existiert nicht";
      }
      if (!expDatumDb.equals(expDatum)) {
        return "Auswertung basiert nicht auf letztem Export. (Erwartetes Exportdatum: "
            + new Date(expDatumDb) + " Exportdatum der Auswertung: " + new Date(expDatum) + ")";
      }
      // A null return means valid; any string returned is the error text.
      model.setValueAt(probNr, row, model.findColumn(idColumn));
      return null;
    } catch (SQLException exc) {
      LOGGER.debug("", exc);
      return "can't execute " + SELECT_EXPORT_DATE;
    }
  }
}
