/*
 * Checked exception with optional message and cause, declared by WFG API calls that create
 * systems, layers, editors or services.
 */
package wfg.api;

/**
 * WFG exception class.
 */
public class WFGException extends Exception {

	private static final long serialVersionUID = 2789961143655640643L;

	public WFGException() {
		super();
	}

	public WFGException(String text) {
		super(text);
	}

	/**
	 * Keeps the underlying cause chained for stack traces.
	 */
	public WFGException(String text, Throwable err) {
		super(text, err);
	}

	public WFGException(Throwable err) {
		super(err);
	}
}
