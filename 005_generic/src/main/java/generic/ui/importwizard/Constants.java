package generic.ui.importwizard;

interface Constants {
	final static int DEFAULT_PREVIEW_SIZE = 50;
	/**
	 * This size limits the number of rows stored for preview.
	 */
	final static int MAX_PREVIEW_SIZE = 1000;
	final static String DEFAULT_LIST_DELIMS = " \t\f,;.:#*";
}
