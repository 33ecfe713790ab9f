/*
 * Imports the single file given as the argument through XcnfImport. doImport runs init, connect
 * and the import in that order, and calls destroy in a finally block. main exits with FAULT status
 * unless the import returns normally. When there is not exactly one argument, main prints the
 * usage and returns without exiting.
 */
package xcnf.xdev.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.mainPackage.AbstractMain;
import xcnf.xdev.view.AbstractImport;
import xcnf.xdev.view.XcnfImport;

/**
 * Main class for the XViewAllImport.
 */
public final class MainXViewAllImport extends AbstractMain {

	private static final Logger LOGGER = LoggerFactory.getLogger(MainXViewAllImport.class);

	/**
	 * Main method.
	 * 
	 * @param args
	 *            see doImport(String)
	 */
	public static void main(final String[] args) {
		if (args == null || args.length != 1) {
			System.out.println("usage: " + MainXViewAllImport.class.getName() + " < file>");
			return;
		}
		Global.ExitType exitType = Global.ExitType.FAULT;
		try {
			new MainXViewAllImport().doImport(args[0]);
			exitType = Global.ExitType.NORMAL;
		} catch (Exception e) {
			LOGGER.error("XViewAllImport failed.", e);
		} finally {
			System.exit(exitType.getStatusCode());
		}
	}

	/**
	 * Does the import.
	 * 
	 * @param filename
	 *            The import file name.
	 * @throws Exception
	 *             if an exception occurs
	 */
	public void doImport(String filename) throws Exception {
		Global.suppressErrMsg = true;
		try {
			init();
			connect();
			performImport(filename);
		} finally {
			destroy();
		}
	}

	private void performImport(String filename) throws Exception {
		XcnfImport imp = new XcnfImport(viewContext);
		// All three settings, together with the file resource, are applied to the importer before
		// doHeadlessImportTransactional runs the import.
		imp.setExpProfile(true);
		imp.setResource(AbstractImport.newFileSystemResource(filename));
		imp.setFull(true);
		imp.doHeadlessImportTransactional();
	}

}
