/*
 * Exports views through XcnfExport.doHeadlessExport to the single file given as the argument.
 * doExport runs init, connect and the export in that order, and calls destroy in a finally block.
 * main exits with FAULT status unless doExport returns normally.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.mainPackage.AbstractMain;
import xcnf.xdev.view.XcnfExport;

/**
 * Main class for the XViewAllExport export.
 */
public final class MainXViewAllExport extends AbstractMain {

	private static final Logger LOGGER = LoggerFactory.getLogger(MainXViewAllExport.class);

	/**
	 * Main method.
	 * 
	 * @param args
	 *            see doExport(String)
	 */
	public static void main(final String[] args) {
		// When there is not exactly one argument, main prints the usage and returns without
		// calling System.exit.
		if (args == null || args.length != 1) {
			System.out.println("usage: " + MainXViewAllExport.class.getName() + " < file>");
			return;
		}
		Global.ExitType exitType = Global.ExitType.FAULT;
		try {
			new MainXViewAllExport().doExport(args[0]);
			exitType = Global.ExitType.NORMAL;
		} catch (Exception e) {
			LOGGER.error("XViewAllExport failed.", e);
		} finally {
			System.exit(exitType.getStatusCode());
		}
	}

	/**
	 * Does the export.
	 * 
	 * @param file
	 *            Target file
	 * @throws Exception if an exception occurs
	 */
	public void doExport(String file) throws Exception {
		Global.suppressErrMsg = true;
		try {
			init();
			connect();
			performExport(file);
		} finally {
			destroy();
		}
	}

	private void performExport(String file) throws Exception {
		XcnfExport export = new XcnfExport(viewContext);
		export.doHeadlessExport(file);
	}

}
