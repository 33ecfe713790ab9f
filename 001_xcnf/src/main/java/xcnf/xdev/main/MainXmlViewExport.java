package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.exportPackage.XmlViewExport;
import xcnf.mainPackage.AbstractMain;

/**
 * Main class for the view based XML export.
 */
public final class MainXmlViewExport extends AbstractMain {

	private static final Logger LOGGER = LoggerFactory.getLogger(MainXmlViewExport.class);

	private static final String DEFAULT_SELECT = "%";
	/**
	 * Falls back from java.io.tmpdir to user.dir and then user.home, each used only when the one
	 * before is not set.
	 */
	private static final String DEFAULT_TARGET =
			System.getProperty("java.io.tmpdir", System.getProperty("user.dir", System.getProperty("user.home")));

	private String select;
	private String deselect;
	private String where;
	private String target;

	/**
	 * Main method.
	 * <p>
	 * Export parameter are read from system properties:<br>
	 * - SELECT
	 * <p>
	 * Defines the view name parts to be selected for the export.<br>
	 * Example: SELECT=SLI_%CAP
	 * <p>
	 * - DESELECT
	 * <p>
	 * Defines the view name parts to be deselected for the export.<br>
	 * Example: DESELECT=%HS
	 * <p>
	 * - WHERE
	 * <p>
	 * Defines an additional condition for the view selection.
	 * <p>
	 * - TARGET
	 * <p>
	 * Defines the target directory of the XML file.<br>
	 * The default value is the directory set in the system property
	 * "java.io.tmpdir".
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(final String[] args) {
		// Starts as FAULT and becomes NORMAL only after the export returns, so any exception
		// leaves the fault status code.
		Global.ExitType exitType = Global.ExitType.FAULT;
		try {
			MainXmlViewExport app = new MainXmlViewExport();
			app.setSelect(System.getProperty("SELECT"));
			app.setDeselect(System.getProperty("DESELECT"));
			app.setWhere(System.getProperty("WHERE"));
			// Each property may be missing; export() treats a null value as not given.
			app.setTarget(System.getProperty("TARGET"));
			app.doExport();
			exitType = Global.ExitType.NORMAL;
		} catch (Exception e) {
			LOGGER.error("Export failed.", e);
		} finally {
			// Exits the JVM in every case, after success or a logged failure.
			System.exit(exitType.getStatusCode());
		}
	}

	/**
	 * @return the select
	 */
	public final String getSelect() {
		return select;
	}

	/**
	 * @param select
	 *            the select to set
	 */
	public final void setSelect(String select) {
		this.select = select;
	}

	/**
	 * @return the deselect
	 */
	public final String getDeselect() {
		return deselect;
	}

	/**
	 * @param deselect
	 *            the deselect to set
	 */
	public final void setDeselect(String deselect) {
		this.deselect = deselect;
	}

	/**
	 * @return the where
	 */
	public final String getWhere() {
		return where;
	}

	/**
	 * @param where
	 *            the where to set
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * @return the target
	 */
	public final String getTarget() {
		return target;
	}

	/**
	 * @param target
	 *            the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Does the export.
	 * 
	 * @throws Exception
	 *             if an exception occurs
	 */
	public void doExport() throws Exception {
		Global.suppressErrMsg = true;
		try {
			init();
			connect();
			export();
		} finally {
			destroy();
		}
	}

	protected void export() {
		ViewPanelGenerator generator = ViewPanelGenerator.generator(viewContext);
		generator.viewName("XViewFrame");

		String select = getSelect();
		String deselect = getDeselect();
		String where = getWhere();
		boolean added = false;
		if (null != where) {
			generator.andWhere(where);
			added = true;
		}
		if (null != deselect) {
			generator.andWhere("view_name not like '" + deselect + "'");
			added = true;
		}
		// With no SELECT, DESELECT or WHERE given, "%" is used so that every view is matched.
		if (null != select || !added) {
			if (null == select) {
				select = DEFAULT_SELECT;
			}
			generator.andWhere("view_name like '" + select + "'");
		}
		IViewPanel viewPanel = null;
		IViewModel viewModel = null;
		try {
			viewPanel = generator.generateViewPanel();
			viewPanel.init();
			viewModel = viewPanel.getViewModel();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}

		int viewNameIndex = viewModel.findColumn("VIEW_NAME");
		// A null TARGET uses DEFAULT_TARGET, which is fixed once when the class loads.
		String targetDir = getTarget() == null ? DEFAULT_TARGET : getTarget();

		XmlViewExport export = new XmlViewExport();
		export.setDir(targetDir);

		int rows = viewModel.getRowCount();
		for (int row = 0; row < rows; row++) {
			// A failure for one view is printed and the loop goes on with the next row.
			try {
				String viewName = (String) viewModel.getValueAt(row, viewNameIndex);
				LOGGER.info("Exporting View    : {} ...", viewName);
				LOGGER.info("  Target Directory: {}", targetDir);
				export.exportXML(viewName, viewPanel, row);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
		LOGGER.info("XML Export done.");
	}

}
