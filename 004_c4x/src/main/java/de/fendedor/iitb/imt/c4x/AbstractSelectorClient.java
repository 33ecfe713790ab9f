package de.fendedor.iitb.imt.c4x;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import wfg.api.WFGSelectorResult;
import wfg.api.WFGSelectorSystem;

/**
 * Base for selector clients: listens for selector results and offers the result actions that
 * apply.
 */
public abstract class AbstractSelectorClient implements SelectorClient, WFGSelectorSystem.ResultListener {

	private WFGSelectorSystem sds;
	/**
	 * Result handlers by name; registering the same name again replaces the earlier handler.
	 */
	private final Map<String, ResultHandler> handlers = new HashMap<String, ResultHandler>();
	protected WFGSelectorResult result;

	@Override
	public void init() throws Exception {
		sds = WFGClient.getWFGSystem(null).getSelectorSystem();
		sds.addResultListener(this);
	}

	@Override
	public final WFGSelectorSystem getSelectorSystem() {
		return sds;
	}

	@Override
	public final void show(Window owner) {
		sds.show(owner);
	}
	
	/**
	 * Liste der Aktionen (Schaltflächen), die in Browserpanel eingeblendet werden sollen. 
	 * Diese Aktionen führen direkt mit der aktuellen Browseransicht etwas aus.
	 * @return Aktionsliste, oder null.
	 */
	public abstract List<AbstractResultAction> getResultActions();

	public void resultChanged(WFGSelectorResult result) {
		// The latest result is stored at once, so actions see it when they check isApplicable on
		// the event thread.
		this.result = result;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				List<AbstractResultAction> actions = getResultActions();
				if (actions == null)
					return;
				// Actions are added again on every result change; nothing here removes earlier
				// ones.
				for (Action action : actions) {
					if ((action instanceof AbstractResultAction) && (!((AbstractResultAction) action).isApplicable()))
						continue;
					getSelectorSystem().addResultAction(action);
				}
			}
		};
		SwingUtilities.invokeLater(run);
	}

	// Nur Aktionen, deren isApplicable() true liefert, werden dem Selektorsystem hinzugefügt.
	public abstract class AbstractResultAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AbstractResultAction(String name) {
			super(name);
		}

		public boolean isApplicable() {
			return false;
		}
	}
	
	/**
	 * @param name Bezeichner der Verarbeitung
	 * @param handler Verarbeitung des Ergebnisses
	 */
	public void registerHandler(String name, ResultHandler handler) {
		handlers.put(name, handler);
	}
	
	/**
	 * Sucht einen Handler für die Methode
	 * @param name Bezeichner der Verarbeitung
	 * @return null, oder Handler für die Verarbeitung
	 */
	public ResultHandler getHandler(String name) {
		// A null name never finds a handler, even if one was registered under null.
		return (null == name) ? null : handlers.get(name);
	}

	/**
	 * @return immer true
	 */
	public boolean hasMessstellenResult() {
		return true;
	}

	public static class DefaultResultHandler implements ResultHandler {

		@Override
		public Object handleResult(TableModel tableModel) {
			// Passes the model through unchanged.
			return tableModel;
		}
	}
	
	public static interface ResultHandler {
		Object handleResult(TableModel tableModel);
	}
}
