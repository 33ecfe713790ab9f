/*
 * Checks that each view named in the XViewFrame view can be built as a panel, and logs how many
 * failed. main runs doViewCheck, which calls init, connect and viewCheck in that order and always
 * calls destroy afterwards. The process exits with FAULT status unless the check returns without
 * an Exception. viewCheck filters the listed view names by the SELECT, DESELECT and WHERE system
 * properties.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.mainPackage.AbstractMain;

/**
 * Main class for the view checking.
 */
public final class MainViewCheck extends AbstractMain {

	private static final Logger LOGGER = LoggerFactory.getLogger(MainViewCheck.class);

	private static final String DEFAULT_SELECT = "%";
	/**
	 * Main method.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(final String[] args) {
		// Stays FAULT unless doViewCheck returns, so the System.exit in finally reports failure
		// for any Exception.
		Global.ExitType exitType = Global.ExitType.FAULT;
		try {
			new MainViewCheck().doViewCheck();
			exitType = Global.ExitType.NORMAL;
		} catch (Exception e) {
			LOGGER.error("View check failed.", e);
		} finally {
			System.exit(exitType.getStatusCode());
		}
	}

	/**
	 * Does the view check.
	 * 
	 * @throws Exception
	 *             if an exception occurs
	 */
	public void doViewCheck() throws Exception {
		Global.suppressErrMsg = true;
		try {
			init();
			connect();
			viewCheck();
		} finally {
			destroy();
		}
	}

	protected void viewCheck() {
		ViewModelGenerator vmg = ViewModelGenerator.generator(viewContext);
		vmg.viewName("XViewFrame");

		String select = System.getProperty("SELECT");
		String deselect = System.getProperty("DESELECT");
		String where = System.getProperty("WHERE");
		boolean added = false;
		if (null != where) {
			vmg.andWhere(where);
			added = true;
		}
		if (null != deselect) {
			vmg.andWhere("view_name not like '" + deselect + "'");
			added = true;
		}
		// The LIKE filter is added when SELECT is set or when neither WHERE nor DESELECT added a
		// condition. With no properties set, the condition is view_name like '%'. With
		// DESELECT=%HS alone, only view_name not like '%HS' is applied.
		if (null != select || !added) {
			if (null == select) {
				select = DEFAULT_SELECT;
			}
			vmg.andWhere("view_name like '" + select + "'");
		}

		IViewModel model = null;
		try {
			model = vmg.generateViewModel();
		} catch (Exception exc) {
			Global.err("checkView", exc);
			throw new IllegalStateException("View model could not be generated.", exc);
		}
		int viewNameIndex = model.findColumn("VIEW_NAME");
		int rows = model.getRowCount();
		int errorCount = 0;
		for (int i = 0; i < rows; i++) {
			String viewName = (String) model.getValueAt(i, viewNameIndex);
			LOGGER.info("Checking View    : {} ...", viewName);
			ViewPanelGenerator gen = ViewPanelGenerator.generator(viewContext);
			gen.viewName(viewName);
			// The condition 1 = 0 matches no rows, so building and initialising the panel tests
			// the view's definition without loading any data.
			gen.andWhere("1 = 0");
			IViewPanel panel = null;
			try {
				panel = gen.generateViewPanel();
				panel.init();
			} catch (Exception exc) {
				LOGGER.error(" -> failed", exc);
				errorCount++;
			} catch (Global.Error e) {
				errorCount++;
			}
		}
		LOGGER.info("Check done ({} of {} failed).", errorCount, rows);
	}

}
