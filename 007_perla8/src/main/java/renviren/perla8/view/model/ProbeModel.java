/*
 * Derives per-sample evaluation columns from each row's linked Messwerte rows: the distinct taxon
 * count, the total Messwerte row count, a red-list percentage, a diatom total from BioAusws, and a
 * C_GESAMT flag that is TRUE only when every found C_ status column holds TRUE. Column indexes are
 * resolved in configure, which must run before any calculation. Full reloads recalculate every
 * row, while row refreshes and edits to the four derived columns recalculate one row. Calculation
 * failures are logged and not passed on.
 */
package renviren.perla8.view.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioAusws;

import xcnf.basicPackage.IViewModel;
import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;
import xcnf.report.helper.ViewTableModel;
import xcnf.viewModelPackage.SimpleViewModel;

public final class ProbeModel extends SimpleViewModel
{
	private static final long serialVersionUID = 1L;

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	// Spaltenindizes
	private int anzahlTaxaIndex;
	private int anteilRoteListeIndex;
	private int summeDiatomeenIndex;
	private int anzahlTaxaGesIndex;

	/**
	 * Columns combined into C_GESAMT; a name the model lacks gets index -1 and is ignored.
	 */
	private static final String[] cColNames =
	{ "C_AUSW_AKTUELL", "C_AUSW_VOLLSTAENDIG", "C_BEARBEITER_PROBE", "C_DATUM", "C_FOTOS", "C_PHYS", "C_PROBENEHMER", "C_TAXA",
			"C_OA"
	};

	private int[] cColIndexis;

	private static final String cGesamtColName = "C_GESAMT";

	/**
	 * Also marks configuration as done: while it stays -1 because C_GESAMT is absent,
	 * configureCColIndexis repeats its lookups on each call and getCGesamt yields FALSE.
	 */
	private int cGesamtColIndex = -1;

	/**
	 * Prüft die Spalten auf ihre Existenz bzw. liest Spalten-Indizes ein
	 */
	@Override
	public void configure()
	{
		// Base configuration runs first so findColumn sees the model's columns, and the indexes
		// must be set before calculate, which writes into them.
		super.configure();
		configureCColIndexis(this);
		anzahlTaxaIndex = findColumn("ANZAHL_TAXA");
		anteilRoteListeIndex = findColumn("ANTEIL_ROTE_D");
		summeDiatomeenIndex = findColumn("IDV_SUM_DIATOMEEN");
		anzahlTaxaGesIndex = findColumn("ANZAHL_TAXA_GES");
		try {
			// Failures are logged, not rethrown, so configuration completes even when a row cannot
			// be evaluated.
			calculate();
		} catch (Exception exc) {
			handleCalculationException(exc, RuntimeException.class);
		}
	}

	@Override
	public void refresh(int rowIndex, int columnIndex) throws Exception
	{
		super.refresh(rowIndex, columnIndex);
		// Neuberechnen bei Änderungen der Index-relevanten Werte
		if (columnIndex == anzahlTaxaIndex
				|| columnIndex == anteilRoteListeIndex
				|| columnIndex == summeDiatomeenIndex
				|| columnIndex == anzahlTaxaGesIndex) {
			// Only a change in one of the four derived columns recalculates the row; changes in
			// any other column leave the derived values as they are.
			calculateProbeAusw(new ViewTableModel(this).getRow(rowIndex));
		}
	}

	@Override
	public void refresh(String whereTerm) throws Exception
	{
		super.refresh(whereTerm);
		// After a reload every row is recomputed, because the derived columns depend on the linked
		// Messwerte rows.
		calculate();
	}

	@Override
	public void refreshRow(int rowIndex)
	{
		super.refreshRow(rowIndex);
		try {
			calculateProbeAusw(new ViewTableModel(this).getRow(rowIndex));
		} catch (Exception exc) {
			handleCalculationException(exc, RuntimeException.class);
		}
	}

	@Override
	public void refreshByTerm(String whereTerm) throws Exception
	{
		super.refreshByTerm(whereTerm);
		calculate();
	}

	private void calculateProbeAusw(IViewRowModel probe) throws Exception
	{
		// Taxa are counted by distinct TAXON_NAME values, with null counting as one name, and the
		// red-list field is only checked on a name's first occurrence.
		Set<Object> taxons = new HashSet<Object>();
		int anzahlTaxa = 0;
		// Kept as double so the share divides in floating point: 1 red-list taxon out of 4 gives
		// 1.0 / 4 * 100 = 25.0 rather than 0.
		double anzahlRoteListe = 0;
		int anzahlSchalen = 0;
		double prozentSchalen = 0;
		IViewTableModel mwModel = probe.getLinkedModel("Messwerte");
		for (IViewRowModel mw : mwModel) {
			if (taxons.add(mw.getValueAt("TAXON_NAME"))) {
				anzahlTaxa++;
				if (mw.getValueAt("ROTE_LISTE_D") != null) {
					anzahlRoteListe++;
				}
			}
			// Kieselalgen
			Integer bioKomponente = (Integer) mw.getValueAt("BIOKOMPONENTE_NR");
			// Only rows whose BIOKOMPONENTE_NR has bit 0x80 set feed the diatom sums: 0x81 passes,
			// while 0x01 or null is skipped.
			if (bioKomponente == null || (bioKomponente & 0x80) == 0) {
				continue;
			}
			Integer dimension = (Integer) mw.getValueAt("DIMENSION_NR");
			final Number messwert = (Number) mw.getValueAt("MESSWERT");
			// DIMENSION_NR 13 values are summed as doubles and 14 values as truncated ints; other
			// dimensions add nothing.
			switch (dimension) {
				case 13:
					prozentSchalen += messwert.doubleValue();
					break;
				case 14:
					anzahlSchalen += messwert.intValue();
					break;
			}
		}
		// Summe Diatomeen
		final Double gesamtzahlSchalen = BioAusws.calculateGesamtZahlSchalen(prozentSchalen, anzahlSchalen);
		// The red-list share is 0 when there are no Messwerte rows, and ANZAHL_TAXA_GES counts
		// every Messwerte row, repeated taxa included.
		silentSetValue(gesamtzahlSchalen, probe.getRowIndex(), summeDiatomeenIndex);
		// Roteliste-Anteil
		silentSetValue(anzahlTaxa > 0 ? anzahlRoteListe / anzahlTaxa * 100 : 0, probe.getRowIndex(),
				anteilRoteListeIndex);
		// Anzahl Taxa
		silentSetValue(anzahlTaxa, probe.getRowIndex(), anzahlTaxaIndex);
		// Anzahl Taxa Gesamt
		silentSetValue(mwModel.getRowCount(), probe.getRowIndex(), anzahlTaxaGesIndex);
		// Gesamtstatus
		silentSetValue(getCGesamt(probe.getRowIndex(), this), probe.getRowIndex(), cGesamtColIndex);
	}

	/**
	 * Only logs at warn level and returns; the type parameter lets callers declare a thrown type,
	 * but nothing is thrown, so callers carry on.
	 */
	private <T extends Exception> void handleCalculationException(Exception exc, Class<T> excType) throws T
	{
		logger.warn("Auswertung fehlgeschlagen", exc);
	}

	/**
	 * Berechnet die Auswertungswerte aller Proben neu
	 */
	private void calculate() throws Exception
	{
		try {
			// An exception in one row ends the loop, so later rows keep their old derived values,
			// and it is only logged.
			for (Iterator iterator = new ViewTableModel(this).iterator(); iterator.hasNext();) {
				IViewRowModel probe = (IViewRowModel) iterator.next();
				calculateProbeAusw(probe);
			}
		} catch (Exception exc) {
			handleCalculationException(exc, exc.getClass());
		}

	}

	private void configureCColIndexis(IViewModel model)
	{
		// Lookups run once per instance, after C_GESAMT has been found.
		if (cGesamtColIndex >= 0) {
			return;
		}
		cGesamtColIndex = model.findColumn(cGesamtColName);
		cColIndexis = new int[cColNames.length];
		for (int i = 0; i < cColIndexis.length; i++) {
			cColIndexis[i] = model.findColumn(cColNames[i]);
		}
	}

	private Boolean getCGesamt(int row, IViewModel model)
	{
		if (cGesamtColIndex < 0) {
			return Boolean.FALSE;
		}
		for (int colIndex : cColIndexis) {
			if (colIndex >= 0) {
				Object value = model.getValueAt(row, colIndex);
				// Any found column whose value is not Boolean.TRUE, null included, makes the
				// result FALSE; with all nine present and TRUE the result is TRUE.
				if (Boolean.FALSE.equals(value) || !(value instanceof Boolean)) {
					return Boolean.FALSE;
				}
			}
		}
		return Boolean.TRUE;
	}
}
