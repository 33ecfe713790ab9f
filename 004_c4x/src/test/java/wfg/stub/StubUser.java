package wfg.stub;

import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTextField;

import wfg.api.WFGis;
import wfg.api.WFGisLayer;

/**
 * Test helper: does in the GIS stand-in what the user does in its window (selects features,
 * types a point) and reads the number of features of a layer.
 */
public final class StubUser {

	private StubUser() {
	}

	public static int featureCount(WFGisLayer layer) {
		return ((StubLayer) layer).getFeatureCount();
	}

	/** Selects the features of these rows of the layer, as clicks in the feature list do. */
	public static void selectFeatures(WFGisLayer layer, int... rows) {
		// The selection is cleared first, so only the given rows end up selected; passing no rows
		// leaves nothing selected.
		DefaultListSelectionModel selection = ((StubLayer) layer).getSelection();
		selection.clearSelection();
		for (int row : rows) {
			selection.addSelectionInterval(row, row);
		}
	}

	/** Types the text into the input line of the running point editor and presses Enter. */
	public static void typePoint(WFGis gis, String text) {
		// The first text field found depth-first below the GIS component is taken as the point
		// editor's input line.
		JTextField field = find((Container) gis.getComponent());
		if (field == null) throw new IllegalStateException("Kein Punkteditor aktiv");
		field.setText(text);
		// postActionEvent fires the field's action listeners the way Enter does.
		field.postActionEvent();
	}

	/**
	 * Depth-first search that returns null if no text field lies below the container.
	 */
	private static JTextField find(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) return (JTextField) c;
			if (c instanceof Container) {
				JTextField f = find((Container) c);
				if (f != null) return f;
			}
		}
		return null;
	}
}
