/*
 * Stand-in for the WFG GIS host program, not the real GIS: a geometry editor that takes the
 * coordinates typed in, or picked from a listed feature, instead of a click on a map.
 */
package wfg.stub;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import wfg.api.WFGis;
import wfg.api.WFGisGeometryEditor;
import wfg.api.WFGisLayer;

/**
 * Edits one geometry: a point is typed as "X Y", other types as WKT. While started, an input
 * line shows at the bottom of the map window, or in a dialog of its own.
 * With snapping on, a snapping layer and a radius, the edited geometry moves onto the nearest
 * point of a feature of that layer within the radius, which is taken in coordinate units since
 * there is no map scale here.
 */
public class StubGeometryEditor implements WFGisGeometryEditor {

	private final StubGis gis;
	private WFGis.WFGeometryType geometryType = WFGis.WFGeometryType.POINT;
	private Geometry editGeometry;
	private boolean useDialog;
	private String title = "Geometrie erfassen";
	private String messageText = "Koordinate eingeben (X Y) oder Objekt doppelklicken:";
	private String buttonText = "Übernehmen";
	private StubLayer snappingLayer;
	private boolean snappingActivated;
	private int snappingRadius;
	private Handler handler;
	private JPanel input;
	private JTextField field;
	private JDialog inputDialog;

	StubGeometryEditor(StubGis gis) {
		this.gis = gis;
	}

	@Override
	public void setGeometryType(WFGis.WFGeometryType value) {
		geometryType = value;
	}

	@Override
	public void setEditGeometry(Geometry geometry) {
		editGeometry = geometry;
	}

	@Override
	public void setUseDialog(boolean useDialog) {
		this.useDialog = useDialog;
	}

	@Override
	public void setTitle(String value) {
		title = value;
	}

	@Override
	public void setMessageText(String value) {
		messageText = value;
	}

	@Override
	public void setButtonText(String value) {
		buttonText = value;
	}

	@Override
	public void setSnappingLayer(WFGisLayer gisLayer) {
		snappingLayer = (StubLayer) gisLayer;
	}

	@Override
	public void setSnappingActivated(boolean value) {
		snappingActivated = value;
	}

	@Override
	public void setSnappingRadius(int radius, boolean absolute) {
		snappingRadius = radius;
	}

	@Override
	public void start(Handler handler) {
		if (isActive()) cancel();
		this.handler = handler;
		field = new JTextField(text(editGeometry), 30);
		JButton confirm = new JButton(buttonText);
		confirm.addActionListener(e -> confirm(field.getText()));
		field.addActionListener(e -> confirm(field.getText()));
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(e -> cancelByUser());
		JPanel buttons = new JPanel();
		buttons.add(confirm);
		buttons.add(cancel);
		input = new JPanel(new BorderLayout(5, 0));
		input.add(new JLabel(messageText), BorderLayout.WEST);
		input.add(field);
		input.add(buttons, BorderLayout.EAST);
		if (useDialog) {
			gis.editorStarted(this, null);
			Window owner = gis.getWindow();
			inputDialog = new JDialog(owner, title);
			inputDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			inputDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					cancelByUser();
				}
			});
			inputDialog.add(input);
			inputDialog.pack();
			inputDialog.setLocationRelativeTo(owner);
			inputDialog.setVisible(true);
		} else {
			gis.editorStarted(this, input);
		}
	}

	@Override
	public boolean isActive() {
		return handler != null;
	}

	/** A cancel from outside, not by the user. */
	@Override
	public void cancel() {
		if (isActive() && handler.handleCancel(false)) end();
	}

	void cancelByUser() {
		if (isActive() && handler.handleCancel(true)) end();
	}

	/** Puts a picked feature's coordinate, or its geometry for other types, into the input line. */
	void pick(Geometry geometry) {
		if (geometry == null || field == null) return;
		field.setText(text(geometryType == WFGis.WFGeometryType.POINT ? geometry.getInteriorPoint() : geometry));
	}

	private void confirm(String text) {
		if (!isActive()) return;
		Geometry geometry;
		try {
			geometry = parse(text.trim());
		} catch (ParseException | NumberFormatException ex) {
			JOptionPane.showMessageDialog(input, "Ungültige Eingabe: " + ex.getMessage(), title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!geometry.getGeometryType().equalsIgnoreCase(geometryType.name())) {
			JOptionPane.showMessageDialog(input, "Bitte eine Geometrie vom Typ " + geometryType + " eingeben.", title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		geometry = snap(geometry);
		editGeometry = geometry;
		if (handler.handleConfirm(geometry)) end();
	}

	private static Geometry parse(String text) throws ParseException {
		String[] xy = text.split("[\\s;]+");
		if (xy.length == 2 && !Character.isLetter(text.charAt(0))) {
			double x = Double.parseDouble(xy[0].replace(',', '.'));
			double y = Double.parseDouble(xy[1].replace(',', '.'));
			return StubLayer.FACTORY.createPoint(new Coordinate(x, y));
		}
		return new WKTReader(StubLayer.FACTORY).read(text);
	}

	private static String text(Geometry geometry) {
		if (geometry == null) return "";
		if (geometry instanceof Point) return ((Point) geometry).getX() + " " + ((Point) geometry).getY();
		return geometry.toText();
	}

	/** Moves a point onto the nearest feature of the snapping layer within the radius. */
	private Geometry snap(Geometry geometry) {
		if (!snappingActivated || snappingLayer == null || snappingRadius <= 0 || !(geometry instanceof Point)) return geometry;
		Coordinate nearest = null;
		double distance = snappingRadius;
		for (int row = 0; row < snappingLayer.getFeatureCount(); ++row) {
			Geometry feature = snappingLayer.getGeometry(row);
			if (feature == null) continue;
			Coordinate[] points = DistanceOp.nearestPoints(feature, geometry);
			double d = points[0].distance(geometry.getCoordinate());
			if (d <= distance) {
				distance = d;
				nearest = points[0];
			}
		}
		return nearest == null ? geometry : StubLayer.FACTORY.createPoint(nearest);
	}

	private void end() {
		handler = null;
		gis.editorEnded(this, input);
		if (inputDialog != null) {
			inputDialog.dispose();
			inputDialog = null;
		}
		field = null;
	}
}
