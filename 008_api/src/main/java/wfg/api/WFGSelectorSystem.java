package wfg.api;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;

/**
 * A WFG selection module.
 */
public interface WFGSelectorSystem {
	
	/**
	 * Gets the WFG component back so that you can use it in your own GUI.
	 */
	Component getComponent();
	
	/**
	 * Gets the WFG component into a dialog for display.
	 */
	void show(Window owner);
	
	/**
	 * Calls a selector, e.g. to implement your own action in the <em>Feature Selection</em>
	 * menu.
	 */
	void callSelector(String name);
	
	/**
	 * Adds a listener that will be notified when a selector has new search results.
	 */
	void addResultListener(ResultListener listener);
	
	/**
	 * Adds an action for the selector <em>result</em> menu.
	 */
	void addResultAction(Action action);
	
	/**
	 * The listener interface for receiving selector results.
	 */
	static public interface ResultListener {
		
		/**
		 * Notifies a listener that there are new search results.
		 */
		void resultChanged(WFGSelectorResult result);
	}
	
	/**
	 * Gets the implementation object (WFG Java object).
	 */
	Object getImplementation();
}
