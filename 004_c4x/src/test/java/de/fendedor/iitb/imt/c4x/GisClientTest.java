package de.fendedor.iitb.imt.c4x;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.desktopFrame;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfg.api.WFGeometryRelationService;
import wfg.api.WFGisLayer;
import wfg.api.WFGisView;
import wfg.stub.StubProvider;
import wfg.stub.StubUser;

import xcnf.app.XLogin;
import xcnf.basicPackage.CopyBuffer;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewPanelGenerators;

/**
 * The measuring sites (view PERLA_MST_GIS, panel GisViewPanel) joined to the GIS stand-in as the
 * application MainGis joins them (needs a screen, e.g. Xvfb).
 */
public class GisClientTest {
	/**
	 * Static so that initApp runs once per test run; later tests find these same objects already
	 * registered.
	 */
	private static SimpleGisClient gisClient;
	private static SimpleSelectorClient selectorClient;

	/**
	 * JUnit gives each test a new directory, so each test gets its own database.
	 */
	@TempDir
	Path dir;

	private ViewContext context;
	private JFrame mainFrame;
	private JDesktopPane desktop;

	@BeforeEach
	void setUp() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
		// Switched on for each test and switched off again in tearDown.
		Global.suppressErrMsg = true;
		useDatabase(dir.resolve("db"));
		// Application 0 with user perla, the defaults that MainGis uses too.
		context = XLogin.doLogin(0, "perla", "perla");
		// The bound values fill MST_NR, GCODE, MST_NAME, RW4 and HW4 in that order. EXPORT_NR is
		// fixed at 5 in the SQL.
		try (Connection con = context.getDataSource().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO PERLA_MST (MST_NR, EXPORT_NR, GCODE, MST_NAME, RW4, HW4) VALUES (?, 5, ?, ?, ?, ?)")) {
			// MST-C has no position, so it is the row that map layers leave out and that the point
			// editor fills in.
			Object[][] rows = { { 1, "MST-A", "Pegel", 3512345.5, 5401234.25 }, { 2, "MST-B", "Brücke", 3456789.0, 5398765.0 },
					{ 3, "MST-C", "Ohne Lage", null, null } };
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					ps.setObject(i + 1, row[i]);
				}
				ps.executeUpdate();
			}
			// PNST 10 points at site 3 (MST-C). The GIS-based model test maps it to that site.
			con.prepareStatement("INSERT INTO PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, PNST) VALUES (10, 1, 5, 3, 'P10')").executeUpdate();
			// Commits only when the connection does not commit by itself.
			if (!con.getAutoCommit()) con.commit();
		}
		mainFrame = onEdt(() -> desktopFrame(1200, 900));
		// The cast relies on desktopFrame giving a frame whose content pane is a desktop.
		desktop = (JDesktopPane) mainFrame.getContentPane();
		// Set up only once, because the clients live in static fields.
		if (gisClient == null) {
			gisClient = new SimpleGisClient();
			selectorClient = new SimpleSelectorClient();
			WFGClient.initApp(new StubProvider(), selectorClient, gisClient);
		}
	}

	@AfterEach
	void tearDown() throws Exception {
		// context is still null when the screen assumption skipped setUp, and then there is
		// nothing to undo.
		if (context == null) return;
		xcnf.xdev.AdminTestSupport.settle();
		onEdt(() -> {
			// getGis is null when no test action has created the map yet.
			WFGisView view = gisClient.getGis() == null ? null : gisClient.getGis().getSelectedGisView();
			if (view != null) {
				// Layers are removed because later tests look them up by name in the shared map.
				for (WFGisLayer layer : view.getAllLayers()) {
					view.removeLayer(layer);
				}
				gisClient.getGis().hide();
			}
			mainFrame.dispose();
			return null;
		});
		context.destroy();
		Global.suppressErrMsg = false;
		clearSettings();
	}

	/**
	 * Uses the three sites from setUp, two of which have coordinates.
	 */
	@Test
	void showAllPutsRowsWithCoordinatesIntoALayer() throws Exception {
		GisViewPanel panel = openView("PERLA_MST_GIS");
		clickMenu(panel, "Alle in Karte zeigen...");
		WFGisLayer layer = layer("Messstellen (Karte)");
		// Only MST-A and MST-B have RW4/HW4, so the layer holds 2 features out of 3 rows.
		assertEquals(2, StubUser.featureCount(layer), "the row without RW/HW is left out");
		assertEquals("PERLA_MST_GIS", layer.getTag("XCNF_VIEW_NAME"));
		Window map = SwingUtilities.getWindowAncestor(gisClient.getGis().getComponent());
		assertTrue(map.isShowing());
		assertSame(mainFrame, map.getOwner(), "the map belongs to the view's window, not to the context menu");

		// selecting a feature gives its row with the view's columns at their positions
		StubUser.selectFeatures(layer, 1);
		// Feature 1 is the second site with a position, MST-B; column 2 is the same view column
		// that holds GCODE in the copy test.
		assertEquals("MST-B", layer.getSelectionTableModel().getValueAt(0, 2));
	}

	@Test
	void showSelectionPutsTheSelectedRowsIntoALayer() throws Exception {
		GisViewPanel panel = openView("PERLA_MST_GIS");
		onEdt(() -> {
			// One of the two selected rows has no position, so the selection layer gets just one
			// feature.
			panel.getJTable().setRowSelectionInterval(1, 2);
			return null;
		});
		clickMenu(panel, "Auswahl in Karte zeigen...");
		assertEquals(1, StubUser.featureCount(layer("Messstellen (Karte) (Auswahl)")));
	}

	@Test
	void pointPlacedInTheMapIsWrittenRoundedToRwHw() throws Exception {
		GisViewPanel panel = openView("PERLA_MST_GIS");
		onEdt(() -> {
			// Row 2 is the site without a position, so the placed point gives it one.
			panel.getJTable().setRowSelectionInterval(2, 2);
			return null;
		});
		clickMenu(panel, "Erfasse in Karte...");
		assertNotNull(layer("Messstellen (Karte) (Erfassen)"));
		onEdt(() -> {
			// 3500000.4 is stored as 3500000.0 and 5400000.6 as 5400001.0, each rounded to the
			// nearest whole number.
			StubUser.typePoint(gisClient.getGis(), "3500000.4 5400000.6");
			return null;
		});
		// The empty call waits for the events queued when Enter was pressed in the point editor.
		onEdt(() -> null);
		IViewModel model = panel.getViewModel();
		assertEquals(3500000.0, ((Number) model.getValueAt(2, model.findColumn("RW4"))).doubleValue());
		assertEquals(5400001.0, ((Number) model.getValueAt(2, model.findColumn("HW4"))).doubleValue());
		assertTrue(gisClient.getGis().getSelectedGisView().getAllLayers().isEmpty(), "the edit layer is removed");

		// a point typed within the snapping radius of the row's own position snaps onto it
		onEdt(() -> {
			panel.getJTable().setRowSelectionInterval(0, 0);
			return null;
		});
		clickMenu(panel, "Erfasse in Karte...");
		onEdt(() -> {
			// The typed point lies 3.5 and 4.25 from row 0's position (3512345.5, 5401234.25). It
			// snaps onto that position, which is then rounded to 3512346 and 5401234.
			StubUser.typePoint(gisClient.getGis(), "3512349 5401230");
			return null;
		});
		onEdt(() -> null);
		assertEquals(3512346.0, ((Number) model.getValueAt(0, model.findColumn("RW4"))).doubleValue());
		assertEquals(5401234.0, ((Number) model.getValueAt(0, model.findColumn("HW4"))).doubleValue());
	}

	@Test
	void featureSelectedInTheMapFillsTheGisLov() throws Exception {
		GisViewPanel mst = openView("PERLA_MST_GIS");
		clickMenu(mst, "Alle in Karte zeigen...");
		WFGisLayer layer = layer("Messstellen (Karte)");
		// The PNST view's MST_NR column takes its value from a list that offers the sites of the
		// map layer.
		ViewFrame pnst = onEdt(() -> ViewFrameGenerator.generator(context).viewName("PERLA_PNST_GIS").findMakeViewFrame(desktop, true));
		IViewModel model = pnst.getViewPanel().getViewModel();
		int column = model.findColumn("MST_NR");
		// invokeLater keeps the test thread free while the edit brings up its dialog, which
		// waitForDialog then polls for.
		SwingUtilities.invokeLater(() -> {
			pnst.setVisible(true);
			pnst.getViewPanel().getJTable().editCellAt(0, column);
		});
		JDialog select = waitForDialog("Messstellen (Karte)");
		// Feature 0 is MST-A, whose MST_NR of 1 is expected in the cell after OK.
		StubUser.selectFeatures(layer, 0);
		onEdt(() -> {
			button(select, "OK").doClick();
			return null;
		});
		// Waits for the events that the OK click queued before the model is read.
		onEdt(() -> null);
		assertEquals(1, ((Number) model.getValueAt(0, column)).intValue());
		assertTrue(!select.isVisible());
	}

	@Test
	void featureSelectedInTheMapOpensItsRowAndIsCopied() throws Exception {
		GisViewPanel panel = openView("PERLA_MST_GIS");
		clickMenu(panel, "Alle in Karte zeigen...");
		// Feature 1 is MST-B, the site whose row should open and be copied.
		StubUser.selectFeatures(layer("Messstellen (Karte)"), 1);
		int before = desktop.getAllFrames().length;
		onEdt(() -> {
			// The key ids take the form table synonym plus column name, as MainGis builds them
			// from the key columns.
			gisClient.openBusinessObjectFor(ViewFrameGenerator.generator(context), "test", false,
					new String[] { "M.MST_NR", "M.EXPORT_NR" }, "PERLA_MST_GIS", null, null);
			return null;
		});
		JInternalFrame[] frames = desktop.getAllFrames();
		// Exactly one new frame is expected, which holds the rows of the selected features.
		assertEquals(before + 1, frames.length);
		IViewModel opened = null;
		// Any frame other than the view's own is taken to be the one just opened.
		for (JInternalFrame frame : frames) {
			if (((ViewFrame) frame).getViewPanel() != panel) opened = ((ViewFrame) frame).getViewPanel().getViewModel();
		}
		assertEquals(1, opened.getRowCount());
		assertEquals("MST-B", opened.getValueAt(0, opened.findColumn("GCODE")));

		// The copy buffers come from the same map selection, so they hold the single row of MST-B.
		List<CopyBuffer> copies = onEdt(() -> gisClient.getCopyBufferListFor(mainFrame, false));
		assertEquals(1, copies.size());
		assertEquals(panel.getViewDesc().copyDesc, copies.get(0).getTag());
		assertEquals("GCODE", copies.get(0).getModel().getColumnName(2));
		assertEquals("MST-B", copies.get(0).getModel().getValueAt(0, 2));
	}

	@Test
	void exportLayerSelectorAndGeometryRelations() throws Exception {
		GisViewPanel panel = openView("PERLA_MST_GIS");
		IViewModel model = panel.getViewModel();
		onEdt(() -> {
			// Column indices 4, 5 and 2 and the key indices of the view model are passed on to
			// build the layer named Export.
			new GisExport().addLayer(model, "Export", 4, 5, 2, model.getKeyIndizes(), true);
			return null;
		});
		WFGisLayer layer = layer("Export");
		// Unlike the context-menu layer, this one counts all three rows, the one without a
		// position included.
		assertEquals(3, StubUser.featureCount(layer));

		// the selector's result of the layer reaches the selector client
		StubUser.selectFeatures(layer, 0, 1);
		onEdt(() -> {
			selectorClient.getSelectorSystem().callSelector("Export");
			return null;
		});
		assertEquals(2, selectorClient.result.getTableModel().getRowCount());
		assertTrue(selectorClient.getResultActions().isEmpty());

		// every site lies on itself only; the site without a position takes no part
		DWW_Geo geo = new DWW_Geo();
		geo.init("PERLA", "Export");
		// The loop below counts the entities that the iterator returns.
		WFGeometryRelationService.EntityIterator it = geo.anyinteract("Export", "MST_NR", new String[0], 0, 0, 10);
		int count = 0;
		while (it.hasNext()) {
			it.next();
			count++;
		}
		// The iterator is closed once all its entities have been counted.
		it.close();
		assertEquals(2, count);
	}

	@Test
	void gisBasedModelTakesColumnsOfTheMappedRow() throws Exception {
		// The statements define a view over PERLA_PNST with a GCODE column left empty, using
		// GisBasedViewModel. A link joins it to PERLA_MST_GIS on MST_NR and EXPORT_NR. PNST 11
		// names site 99, which does not exist.
		String[] rows = {
				"INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SORT_COLUMN, VQ1, RELEVANT_NR, MODEL_TYPE) VALUES ('GIS_MST_MAP', 'Zuordnung', 'MST_NR',"
						+ " 'select S.MST_NR, S.EXPORT_NR, cast(null as varchar(50)) GCODE from PERLA_PNST S', 1, 'de.fendedor.iitb.imt.c4x.GisBasedViewModel')",
				"INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,RS_INDEX,COLUMN_LABEL,DATA_TYPE,SQL_TYPE) VALUES ('GIS_MST_MAP','MST_NR',0,'Messstellen-Nr.','Integer',4),"
						+ " ('GIS_MST_MAP','EXPORT_NR',1,'Export-Nr.','Long',-5), ('GIS_MST_MAP','GCODE',2,'Messstelle','String',12)",
				"INSERT INTO XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, LINK_LABEL, PANE_POS) VALUES ('GIS_MST_MAP', 'MAPPING', 'PERLA_MST_GIS', 'Zuordnung', 1)",
				"INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, MASTER_COLUMN, DETAIL_COLUMN) VALUES ('GIS_MST_MAP', 'MAPPING', 'PERLA_MST_GIS', 'MST_NR', 'MST_NR'),"
						+ " ('GIS_MST_MAP', 'MAPPING', 'PERLA_MST_GIS', 'EXPORT_NR', 'EXPORT_NR')",
				"INSERT INTO PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, PNST) VALUES (11, 1, 5, 99, 'P11')" };
		try (Connection con = context.getDataSource().getConnection()) {
			for (String row : rows) {
				con.prepareStatement(row).executeUpdate();
			}
			// Commits only when the connection does not commit by itself.
			if (!con.getAutoCommit()) con.commit();
		}
		IViewModel model = onEdt(() -> {
			// The view is built directly from the newly inserted descriptor rows, without a frame.
			IViewPanel panel = ViewPanelGenerators.generateViewPanel(context, "GIS_MST_MAP", false);
			panel.init();
			return panel.getViewModel();
		});
		assertTrue(model instanceof GisBasedViewModel);
		GisBasedViewModel geoModel = (GisBasedViewModel) model;
		onEdt(() -> {
			// PNST 10 lies at MST-C, PNST 11 names a site that does not exist
			assertTrue(geoModel.canMapRow(0));
			assertEquals("MST-C", geoModel.getValueAt(0, 2));
			assertTrue(!geoModel.canMapRow(1));
			assertNull(geoModel.getValueAt(1, 2));
			return null;
		});
	}

	// -- helpers

	private GisViewPanel openView(String viewName) throws Exception {
		// Fails with a ClassCastException when the view's panel is not a GisViewPanel.
		return onEdt(() -> {
			ViewFrame frame = ViewFrameGenerator.generator(context).viewName(viewName).findMakeViewFrame(desktop, true);
			frame.setVisible(true);
			return (GisViewPanel) frame.getViewPanel();
		});
	}

	/** opens the context menu of the table, reaching out of the main frame (a window of its own), and clicks the item */
	private static void clickMenu(GisViewPanel panel, String text) throws Exception {
		onEdt(() -> {
			JPopupMenu menu = panel.getContextMenu();
			// The x offset of 1100 puts the popup past the edge of the main frame, so it opens as
			// a window of its own.
			menu.show(panel.getJTable(), 1100, 10);
			for (Component c : menu.getComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					((JMenuItem) c).doClick();
					// The menu is hidden after the click so that no popup is left showing.
					menu.setVisible(false);
					return null;
				}
			}
			throw new AssertionError("no menu item " + text);
		});
		// Waits for the events that the menu action queued.
		onEdt(() -> null);
	}

	private static WFGisLayer layer(String name) throws Exception {
		// Returns the first layer with this exact name in the map's selected view, or fails the
		// test.
		return onEdt(() -> {
			for (WFGisLayer layer : gisClient.getGis().getSelectedGisView().getAllLayers()) {
				if (layer.getName().equals(name)) return layer;
			}
			throw new AssertionError("no layer " + name);
		});
	}

	/** the dialog of this title owned by a dialog (the map), not the LOV dialog of the same title */
	private static JDialog waitForDialog(String title) throws Exception {
		// Polls up to 100 times, 100 ms apart, about ten seconds in total, because the dialog
		// appears only after queued events run.
		for (int i = 0; i < 100; i++) {
			JDialog found = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && w.getOwner() instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
						return (JDialog) w;
					}
				}
				return null;
			});
			// Returns as soon as a match is found; otherwise it sleeps and looks again.
			if (found != null) return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static AbstractButton button(Container container, String text) {
		List<Component> todo = new ArrayList<Component>();
		todo.add(container);
		while (!todo.isEmpty()) {
			// Taking from the front makes the search breadth first, so the shallowest matching
			// button wins.
			Component c = todo.remove(0);
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
			if (c instanceof Container) {
				for (Component child : ((Container) c).getComponents()) {
					todo.add(child);
				}
			}
		}
		throw new AssertionError("no button " + text);
	}

}
