package wfg.api;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Simple geometry editor.
 */
public interface WFGisGeometryEditor {

	/**
	 * Configures the editor <em>geometry type</em>.
	 */
	void setGeometryType(WFGis.WFGeometryType value);

	/** Configures the editor geometry. */
	void setEditGeometry(Geometry geometry);

	/**
	 * Configures whether the editor is shown in a dialog.
	 */
	void setUseDialog(boolean useDialog);

	/**
	 * Configures the editor title, applied only if <em>use dialog</em> is active.
	 */
	void setTitle(String value);

	/**
	 * Configures the editor message text.
	 */
	void setMessageText(String value);

	/**
	 * Configures the editor button text.
	 */
	void setButtonText(String value);
	
	/**
	 * Configures an editor snapping layer.
	 */
	void setSnappingLayer(WFGisLayer gisLayer);

	/**
	 * Activates snapping. This also needs a snapping layer and a radius to actually do something.
	 * @param value <code>true</code> to activate snapping or <code>false</code> to deactivate it
	 */
	void setSnappingActivated(boolean value);
	
	/**
	 * Configures a snapping radius.
	 * @param radius the snapping radius
	 * @param absolute if <code>true</code> the <em>radius</em> is an absolute value, in pixels on the screen;
	 *        if <code>false</code>, then the <em>radius</em> is a relative value
	 */
	void setSnappingRadius(int radius, boolean absolute);
	
	/**
	 * Starts the editor.
	 * @param handler a handler waiting for the result
	 */
	void start(Handler handler);

	/** Gets the editor state. */
	boolean isActive();

	/** Cancel the current edit mode. */
	void cancel();
	
	/**
	 * The return values of both callbacks decide whether the editor leaves its active state, so a
	 * handler returning false keeps editing open after a confirm or cancel.
	 */
	public static interface Handler {
		
		/**
		 * Will be called when the editor confirms an edit.
		 * @param geometry the edited geometry
		 * @return <code>true</code> to have the editor state set to not active
		 */
		boolean handleConfirm(Geometry geometry);
		
		/**
		 * Will be called when an edit is canceled.
		 * @param interactive <code>true</code> if the cancellation was triggered by a user action,
		 *        <code>false</code> if an external event has triggered it
		 * @return <code>true</code> to have the editor state set to not active
		 */
		boolean handleCancel(boolean interactive);
	}
	
	/**
	 * Both methods always return true, so with this handler every confirm or cancel ends the edit
	 * mode and the geometry is ignored.
	 */
	static public class DefaultHandler implements Handler {

		/** Confirm and inactivate. */
		@Override
		public boolean handleConfirm(Geometry geometry) {
			return true;
		}

		/** Cancel and inactivate. */
		@Override
		public boolean handleCancel(boolean interactive) {
			return true;
		}
	}

}
