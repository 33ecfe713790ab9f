/*
 * A base application model that logs in using system properties, builds the internal-frame
 * desktop, and drives the Auftrag import as well as backup and restore. init must run before
 * anything that uses the view context. postBuild wires up the desktop and window list, and
 * postOpen then opens the export view at the most recently imported export. An import runs two
 * background transactions, first importAuftrag and then importData. The resulting export number is
 * stored as a variable so that later starts and restores reopen it. Subclasses supply the
 * confirmations, both import steps and the restore notice.
 */
package perla8;

import com.google.common.base.Preconditions;

import form.CmdPanelForm;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perla8.ImportedExport;

import xcnf.app.XApplicationModel;
import xcnf.app.XCNFProperties;
import xcnf.app.XCNFSettingsConfigurator;
import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewContexts;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewPanelGenerators;
import xcnf.dt.ui.DesktopWorkspaceManager;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;
import xcnf.keyListPackage.KeyListManager;
import xcnf.mainPackage.VariableManager;
import xcnf.swing.SwingWorkers;
import xcnf.xml.xde.imports.ViewDataImport;

import alriren.app.ApplicationException;
import alriren.build.Builder;
import alriren.swing.WindowsListManager;

public abstract class AbstractPERLA extends XApplicationModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPERLA.class);

    private static final String MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME = "MOST_RECENT_PERLA_EXPORT";

    private static final String PERLA_EXPORT_VIEW_NAME = "PERLA_EXPORT";

    private static final String PERLA_PROBE_VIEW_NAME = "PERLA_PROBE";

    /**
     * checkNotNull throws a NullPointerException with the given message when perla8.userhome is
     * unset.
     */
    public static Path getPathToUserhome() {
        final String perlaUserhome = Preconditions.checkNotNull(System.getProperty("perla8.userhome"),
                "perla8.userhome must be set");
        return Paths.get(perlaUserhome);
    }

    /**
     * Creates the directory and any missing parents, and succeeds if it already exists; I/O
     * failures propagate as IOException.
     */
    public static Path ensurePathToUserhome() throws IOException {
        final Path pathToUserhome = getPathToUserhome();
        Files.createDirectories(pathToUserhome);
        return pathToUserhome;
    }

    private ViewContext context;

    protected JFrame mainframe;

    private String title;

    private WindowsListManager windowsListManager;

    protected AbstractPERLA() {
        super();

        final Package pkg = getClass().getPackage();
        final String implementationVersion = pkg.getImplementationVersion();
        // Publishes the package's implementation version as a system property, or SNAPSHOT when
        // the package declares none.
        System.setProperty("implementation.version", implementationVersion == null ? "SNAPSHOT" : implementationVersion);
    }

    /**
     * Configures the UI settings, logs in, and stores the dstid property on the resulting context.
     * It returns this for chaining and must run before getViewContext or any method that reads the
     * context.
     */
    protected AbstractPERLA init() throws ApplicationException {
        final String variant = System.getProperty("xcnf.variant", "Bw");
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
        XCNFSettingsConfigurator.configurator().systemType(variant).fullScreen(true).wildcard('*').crossTable(false)
                .editColor(Color.CYAN).configure();

        // system, user and password
        final int application = Integer.parseInt(System.getProperty("xcnf.application", "0"));
        final String user = System.getProperty("xcnf.user", "perla");
        final String password = System.getProperty("xcnf.password", "perla");

        context = XLogin.doLogin(application, user, password);
        // A null context from the login aborts startup, leaving context unset.
        if (context == null) {
            throw new ApplicationException("Login failed");
        }

        final int dienststelle = Integer.parseInt(System.getProperty("xcnf.dienststelle", "-1"));


        // The dienststelle is stored as a string, so the default gives "-1".
        context.getInstance(XCNFProperties.class).setProperty("dstid", Integer.toString(dienststelle));

        return this;
    }

    protected ViewContext getViewContext() {
        return context;
    }

    @Override
    public URL getUI() {
        // The name is resolved relative to this class's package; a missing resource is logged and
        // null is returned.
        final String resource = "perla.xml";
        final URL url = AbstractPERLA.class.getResource(resource);
        if (null == url) {
            LOGGER.error("No resource with name " + resource + " found for class " + AbstractPERLA.class.getName());
        }
        return url;
    }

    @Override
    public void postBuild(final Builder builder) throws Exception {
        // Widgets are looked up by the names used in the UI description, and the casts fail if
        // they have other types. The workspace manager must be set here before closeAll runs, and
        // windowsListManager before arrange.
        final JDesktopPane desktop = (JDesktopPane) builder.widgetAt("desktop");
        setWorkspaceManager(new DesktopWorkspaceManager(desktop));

        final JMenu windowsmenu = (JMenu) builder.widgetAt("windowsmenu");
        windowsListManager = new WindowsListManager(desktop, windowsmenu).init();

        mainframe = (JFrame) builder().getAppFrame();
        Global.setMainFrame(mainframe);
        ViewFrame.setDesktop(desktop);
    }

    @Override
    public void postOpen(final Builder builder) {
        // Opens the export view at startup, and also its samples if a most recent export is
        // stored.
        openAuftragsData(getMostRecentPerlaExport());
    }

    @Override
    public boolean closeAll() {
        LOGGER.info("closeAll");
        final JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
        for (JInternalFrame frame : frames) {
            if (frame.isClosable()) {
                try {
                    frame.setIcon(false);
                    frame.toFront();
                    frame.setClosed(true);
                } catch (final PropertyVetoException discontinue) {
                    return false;
                } catch (Throwable continued) {
                    PERLAErrorHandler.handle(continued, continued);
                }
            }
        }
        return true;
    }

    @Override
    public void close() {
        final int option = JOptionPane.showConfirmDialog(mainframe, "Möchten Sie die Anwendung wirklich beenden?", title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // The application exits only if the user confirms and every closable frame closed without
        // a veto.
        if (option == JOptionPane.YES_OPTION && closeAll()) {
            exit(0);
        }
    }

    @Override
    public void exit(final int code) {
        System.exit(code);
    }

    @Override
    public void openInfo() {
        JOptionPane.showMessageDialog(Global.getMainFrame(), "PERLA\nVersion " + version(), "PERLA",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private String version() {
        final Package pkg = getClass().getPackage();
        final String implementationVersion = pkg.getImplementationVersion();
        return implementationVersion == null ? "SNAPSHOT" : implementationVersion;
    }

    @Override
    public void arrange() {
        windowsListManager.doArrange();
    }

    /**
     * Lets the user pick an XDE file and imports the Auftrag in one transaction. If an export
     * number comes back, it is stored, the keylist is reloaded, and the data is imported in a
     * second transaction when the export is new or the override is confirmed. Cancelling the
     * dialog returns at once, and an import that yields no number skips everything after it.
     */
    public void importAuftrag() throws Exception {
        final ExportOpenFileDialog myImportMstFileDialog = new ExportOpenFileDialog(context);

        // Removing the accept-all filter leaves the XDE filter as the only choice.
        myImportMstFileDialog.removeChoosableFileFilter(myImportMstFileDialog.getAcceptAllFileFilter());
        // nur XDE-Dateien lassen
        myImportMstFileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);

        final String importFileName = myImportMstFileDialog.getImportFilePath();
        if (importFileName == null) {
            return;
        }

        final ImportedExport recentImport = importAuftragInTransaction(importFileName);

        if (recentImport.getImportedExportNr().isPresent()) {
            final String exportNr = recentImport.getImportedExportNr().get();
            // The number is stored and the keylist reloaded even if the user then declines the
            // override.
            setMostRecentPerlaExport(exportNr);
            refreshBearbeiterKeyList();
            // if [content of] export was present before, require confirmation to override.
            if (!recentImport.exportWasPresent() || confirmOverride()) {
                // The finally block opens the view at this export even when the data import
                // throws; the exception still propagates afterwards.
                try {
                    importDataInTransaction(importFileName, exportNr);
                } finally {
                    openAuftragsData(recentImport.getImportedExportNr());
                }
            }
        }
    }

    protected abstract boolean confirmOverride();

    private void importDataInTransaction(final String importFileName, final String recentExportNr) throws IOException,
            ViewDataImport.ImportException {
        try {
            // Runs importData inside a transaction on a cancellable background worker.
            // Cancellation or interruption is only logged, so the caller goes on as if the import
            // had finished. A failure arrives as an ExecutionException and is rethrown as an
            // ImportException.
            SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
                @Override
                public Void applyInTransaction(final Void object) throws InterruptedException, Exception {
                    importData(importFileName, recentExportNr);
                    return null;
                }
            });

        } catch (CancellationException | InterruptedException exc) {
            LOGGER.debug("import canceled", exc);

        } catch (ExecutionException exc) {
            throw new ViewDataImport.ImportException(exc);
        }
    }

    protected abstract void importData(String importFileName, String recentExportNr) throws ViewDataImport.ImportException;

    private ImportedExport importAuftragInTransaction(final String importFileName) throws IOException,
            ViewDataImport.ImportException {

        final Path importPath = Paths.get(importFileName);

        try {
            // Runs the subclass importAuftrag inside a transaction on a cancellable background
            // worker.
            return SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, ImportedExport>(getViewContext()) {
                @Override
                public final ImportedExport applyInTransaction(final Void object) throws InterruptedException, Exception {
                    return importAuftrag(importPath);
                }
            });
        } catch (CancellationException | InterruptedException exc) {
            LOGGER.debug("import canceled", exc);
            // An empty result that was not already present makes importAuftrag stop without
            // importing data or opening views.
            return new ImportedExport(Optional.empty(), false);

        } catch (ExecutionException exc) {
            throw new ViewDataImport.ImportException(exc);
        }
    }

    protected abstract ImportedExport importAuftrag(final Path importPath) throws IOException, SQLException;

    /**
     * Always opens or refreshes the export view; the samples detail opens only when an export
     * number is given.
     */
    private void openAuftragsData(final Optional<String> recentExportNr) {
        final ViewFrame auftragsView = openAuftragsView();
        if (!recentExportNr.isPresent()) {
            return;
        }
        openAuftragsProben(auftragsView, recentExportNr.get());
    }

    private ViewFrame openAuftragsView() {
        final ViewFrame auftragsView = findMakeAuftragsView();
        // A visible view is refreshed so that its rows include the new import before the row
        // search runs.
        if (auftragsView.isVisible()) {
            auftragsView.getViewPanel().refresh();
        } else {
            auftragsView.setVisible(true);
        }
        return auftragsView;
    }

    private void refreshBearbeiterKeyList() {
        context.getInstance(KeyListManager.class).getKeylist("PERLA_SL_BEARBEITER").setReload(true);
    }

    private ViewFrame findMakeAuftragsView() {
        return ViewFrameGenerator.generator(context).viewName(PERLA_EXPORT_VIEW_NAME).findMakeViewFrame(null, false);
    }

    private static void openAuftragsProben(final ViewFrame auftragsView, final String exportNr) {
        final IViewModel auftragsModel = auftragsView.getViewPanel().getViewModel();

        // Long.valueOf throws for a non-numeric export number. If no row matches, nothing is
        // selected and no detail opens.
        final int auftragsRow = findAuftragsRow(auftragsModel, Long.valueOf(exportNr));
        if (auftragsRow == -1) {
            return;
        }

        final IViewPanel auftragsPanel = auftragsView.getViewPanel();
        auftragsPanel.setRowSelection(auftragsRow);
        auftragsPanel.openDetail(PERLA_PROBE_VIEW_NAME, false);
    }

    private static int findAuftragsRow(final IViewModel auftragsModel, final Long exportNr) {
        final int exportNrIndex = auftragsModel.findColumn("EXPORT_NR");
        for (int row = 0, rowCount = auftragsModel.getRowCount(); row < rowCount; row++) {
            // equals on a Long matches only cells that hold a Long: an Integer 5 does not equal
            // Long 5. The first match wins, and -1 is returned for an empty model or no match.
            if (exportNr.equals(auftragsModel.getValueAt(row, exportNrIndex))) {
                return row;
            }
        }
        return -1;
    }

    Optional<String> getMostRecentPerlaExport() {
        final VariableManager perlaVariables = context.getInstance(VariableManager.class);
        // A null variable value gives an empty Optional, which opens the view without samples.
        return Optional.ofNullable(perlaVariables.getValue(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME));
    }

    void setMostRecentPerlaExport(final String value) throws Exception {
        final VariableManager perlaVariables = getViewContext().getInstance(VariableManager.class);
        // The variable is created on first use so that setValue has a target.
        if (!perlaVariables.containsVariable(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME)) {
            perlaVariables.createVariable(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME);
        }
        perlaVariables.setValue(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME, value);
    }

    public void openBlankoFlPhysiografieprotokoll() throws Exception {
        final IViewPanel flPhysiografieprotokollViewPanel = ViewPanelGenerators.generateViewPanel(context,
                "PERLA_PHYSIOGRAFIE_FL_XBIO", true);
        // Initializes the panel, inserts one empty row and selects all rows. It then renders the
        // mask on the first tab as a PDF, giving a form with no data.
        flPhysiografieprotokollViewPanel.init();
        flPhysiografieprotokollViewPanel.getViewModel().insertRow();
        flPhysiografieprotokollViewPanel.getJTable().selectAll();
        final int indexOfFirstTab = 0;
        CmdPanelForm.getFormMaskPaneFromTabbedPaneAt(flPhysiografieprotokollViewPanel, indexOfFirstTab).doPdf(false, null);
    }

    public void backup() {
        if (confirmBackup()) {
            try {
                // Any failure is reported through PERLAErrorHandler rather than passed to the
                // caller.
                new PERLABackup(getViewContext()).backup();
            } catch (final Exception ex) {
                PERLAErrorHandler.handle("Sicherung konnte nicht erstellt werden.", ex);
            }
        }
    }

    protected abstract boolean confirmBackup();

    public void restore() {
        // A restore runs only after every frame closes without a veto. A null file name means the
        // selection was cancelled, and nothing is restored. The stored export is read again
        // afterwards because the restored data may hold a different value.
        if (closeAll()) {
            try {
                final PERLABackup backup = new PERLABackup(getViewContext());
                final String backupFileName = backup.selectRestoreFileName();
                if (backupFileName == null) {
                    return;
                }
                backup.restore(backupFileName);

                noticeRestore();

                openAuftragsData(getMostRecentPerlaExport());
            } catch (IOException | ExecutionException | InterruptedException ex) {
                PERLAErrorHandler.handle("Rücksicherung war nicht erfolgreich.", ex);
            }
        }
    }

    protected abstract void noticeRestore();
}
