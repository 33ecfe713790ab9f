package de.fendedor.iitb.imt.c4x;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfg.api.WFGProvider;

import xcnf.app.XCNFSettingsConfigurator;
import xcnf.app.XLogin;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.CopyBuffer;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;

/**
 * Start of an application that uses the GIS: logs in as PERLA does, hands the WFG provider (system
 * property wfg.provider, default the stand-in wfg.stub.StubProvider) to WFGClient.initApp and
 * opens the views named in args, the first one a view whose PANEL_TYPE is GisViewPanel (default
 * PERLA_MST_GIS). The menu "Karte" shows the map and the data selector, opens the rows of the
 * first view for the objects selected in the map and copies them to the clipboard.
 */
public final class MainGis {
	private static final Logger LOGGER = LoggerFactory.getLogger(MainGis.class);

	private final ViewContext context;
	private final String[] viewNames;
	private final String viewName;
	private final SimpleGisClient gisClient = new SimpleGisClient();
	private JFrame frame;
	private String[] keyIds;

	private MainGis(ViewContext context, String[] viewNames) {
		this.context = context;
		this.viewNames = viewNames;
		// viewNames must hold at least one name; main supplies a default when args is empty.
		this.viewName = viewNames[0];
	}

	public static void main(String[] args) throws Exception {
		String[] viewNames = (args.length > 0) ? args : new String[] { "PERLA_MST_GIS" };
		// The settings are configured before the login below.
		XCNFSettingsConfigurator.configurator().systemType(System.getProperty("xcnf.variant", "Bw")).wildcard('*').configure();
		int application = Integer.parseInt(System.getProperty("xcnf.application", "0"));
		// logs in on the event thread, so a failed login is shown before the program ends
		final ViewContext[] login = new ViewContext[1];
		// invokeAndWait blocks until the login on the event thread ends, and the array carries its
		// result out of the lambda.
		SwingUtilities.invokeAndWait(() -> login[0] = XLogin.doLogin(application, System.getProperty("xcnf.user", "perla"), System.getProperty("xcnf.password", "perla")));
		ViewContext context = login[0];
		// A null context means the login failed, and the program ends with the fault status.
		if (context == null) System.exit(Global.ExitType.FAULT.getStatusCode());

		// The provider is created by class name and needs a no-argument constructor. Its work
		// directory defaults to the temp directory.
		WFGProvider provider = (WFGProvider) Class.forName(System.getProperty("wfg.provider", "wfg.stub.StubProvider")).getDeclaredConstructor().newInstance();
		provider.setWorkDir(System.getProperty("wfg.workDir", System.getProperty("java.io.tmpdir")));
		final MainGis main = new MainGis(context, viewNames);
		// Must run before open(), because the "Karte" menu asks WFGClient for its clients.
		WFGClient.initApp(provider, new SimpleSelectorClient(), main.gisClient);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				main.open();
			}
		});
	}

	private void open() {
		frame = new JFrame("GIS-Client: " + viewName);
		JDesktopPane desktop = new JDesktopPane();
		frame.setContentPane(desktop);
		frame.setJMenuBar(createMenuBar());
		frame.setSize(1100, 750);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Runs before EXIT_ON_CLOSE ends the program, so the context is destroyed on
				// close.
				context.destroy();
			}
		});
		// The main frame and desktop are registered before any view frame is generated.
		Global.setMainFrame(frame);
		ViewFrame.setDesktop(desktop);
		frame.setVisible(true);

		// Index 0 is skipped here; the first view is opened after the detail views. Views that
		// cannot be made are left out.
		for (int i = viewNames.length - 1; i > 0; i--) {
			ViewFrame detailFrame = ViewFrameGenerator.generator(context).viewName(viewNames[i]).findMakeViewFrame(desktop, true);
			if (detailFrame != null) detailFrame.setVisible(true);
		}
		ViewFrame viewFrame = ViewFrameGenerator.generator(context).viewName(viewName).findMakeViewFrame(desktop, true);
		// keyIds then stays null.
		if (viewFrame == null) return;
		// the key columns of the view name the rows of the selected map objects
		IViewModel model = viewFrame.getViewPanel().getViewModel();
		int[] keys = model.getKeyIndizes();
		keyIds = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			AbstractColumnDesc cd = model.getColumnDesc(keys[i]);
			// For example, table synonym "M" and column "MST_NR" give "M.MST_NR".
			keyIds[i] = cd.tableSyn + "." + cd.dbColumn;
		}
		viewFrame.setVisible(true);
		LOGGER.info("view {} opened, keys {}", viewName, String.join(",", keyIds));
	}

	private JMenuBar createMenuBar() {
		JMenu menu = new JMenu("Karte");
		menu.add(new JMenuItem("Karte zeigen")).addActionListener(e -> run(() -> WFGClient.getGisClient(frame).show(frame)));
		menu.add(new JMenuItem("Datenselektor zeigen")).addActionListener(e -> run(() -> WFGClient.getSelectorClient(frame).show(frame)));
		menu.addSeparator();
		menu.add(new JMenuItem("Kartenauswahl öffnen")).addActionListener(e -> run(() -> {
			// The GIS client is fetched for the frame before gisClient is asked for the selection.
			WFGClient.getGisClient(frame);
			gisClient.openBusinessObjectFor(ViewFrameGenerator.generator(context), viewName, false, keyIds, viewName, null, null);
		}));
		menu.add(new JMenuItem("Kartenauswahl kopieren")).addActionListener(e -> run(() -> {
			WFGClient.getGisClient(frame);
			List<CopyBuffer> list = gisClient.getCopyBufferListFor(frame, false);
			// A null list copies nothing.
			if (list != null) gisClient.exportToClipboard(list);
		}));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		return menuBar;
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Failures of menu actions are reported through Global.err and are not thrown out of the
	 * listener.
	 */
	private static void run(Job job) {
		try {
			job.run();
		} catch (Exception ex) {
			Global.err(ex);
		}
	}
}
