/*
 * Starts the application through one shared instance and supplies the concrete import hooks and
 * dialogs that the inherited base class calls. main runs init and then open, and any failure
 * during start ends the process after showing the full stack trace. Order and data imports pass
 * the view context to Importers, while importDocuments unpacks a chosen zip of image files into
 * the document directory. The three dialog methods use mainframe as their parent, and both
 * confirmations return true only when the first button is chosen.
 */
package perla8.bw;

import renviren.perla8.Importers;
import renviren.perla8.view.panel.PerlaZtProbeDocumentViewPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perla8.AbstractPERLA;

import wfis.perla8.ImportedExport;

import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;
import xcnf.xml.xde.imports.ViewDataImport;

public class PERLA extends AbstractPERLA {
	private static final Logger LOGGER = LoggerFactory.getLogger(PERLA.class);
	/**
	 * Built eagerly when the class loads, so main and the export command panel work on the same
	 * instance and share whatever init sets up.
	 */
	private static final PERLA SINGLETON = new PERLA();

	/**
	 * HTML markup lets JOptionPane show line breaks and the bullet list; confirmOverride shows it
	 * before existing order data is overwritten.
	 */
	private static final String	CONFIRM_OVERRIDE_TEXT	= "<html>Dieser Auftrag ist schon vorhanden. Die vorhandenen Daten<br>"
															+ "werden von den eingelesenen überschrieben.<br><br>"
															+ "Wenn Sie verhindern wollen, dass bestimmte vorhandene<br>"
															+ "Daten überschrieben werden, aktivieren Sie vor dem Import<br>"
															+ "den Importschutz:<br>"
															+ "<ul><li>Seite \"Fl.-Physiografie\", Spalte \"Importschutz</li>"
															+ "<li>Seite \"Proben\", Register \"Importschutz\"</li></ul></html>";

	/**
	 * Shown by confirmBackup before a backup is written; it points out that images need their own
	 * export.
	 */
	private static final String	CONFIRM_BACKUP_TEXT		= "<html>Mit dieser Sicherung erstellen Sie einen Abzug des<br>"
															+ "aktuellen Datenstandes. Die Sicherung können Sie mit<br>"
															+ "\"Sicherung wieder herstellen\" wieder in PERLA einspielen.<br><br>"
															+ "Beachten Sie: <br>"
															+ "<ul><li>Die Sicherung kann nur in die gleiche PERLA-Version<br>wieder eingelesen werden.<br></li>"
															+ "<li>Die Sicherung enthält nur die Verknüpfungen zu den<br>"
															+ "Fotos, NICHT aber die Bilddateien selbst. Diese sichern Sie<br>"
															+ "mit \"Bilddateien exportieren\".</li></ul></html>";

	/**
	 * Shown by noticeRestore after a restore, since only links to photos come back, not the image
	 * files.
	 */
	private static final String	NOTICE_RESTORE_TEXT		= "<html>Der Datenbestand wurde aus dem Abzug einer Sicherung wiederhergestellt.<br><br>"
															+ "Beachten Sie: <br>"
															+ "<ul><li>Es wurden nur die  Verknüpfungen zu den<br>"
															+ "Fotos, NICHT aber die Bilddateien selbst wiederhergestellt.<br>"
															+ "Diese laden Sie mit \"Bilddateien importieren\".</li></ul></html>";


	/**
	 * open is called on whatever init returns, so init must finish before the main window opens.
	 */
	public static void main(String[] args) {
		try {
			SINGLETON.init().open();
		} catch (Throwable t) {
			String msg = "Es ist ein schwerwiegender Fehler beim Start aufgetreten.";
			LOGGER.error(msg, t);
			// The stack trace goes into the message text so the user sees the full cause in the
			// dialog, not only in the log.
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			msg = msg + "\n\n" + sw.getBuffer().toString();
			JOptionPane.showMessageDialog(null, msg, "Achtung", JOptionPane.ERROR_MESSAGE);
			// Exits with a non-zero status once the user has closed the dialog.
			System.exit(-1);
		}
	}

	public static PERLA getSingleton() {
		return SINGLETON;
	}

	@Override
	protected void importData(String importFileName, String exportNr) throws ViewDataImport.ImportException {
		Importers.importData(getViewContext(), importFileName, exportNr);
	}

	@Override
	protected ImportedExport importAuftrag(Path importPath) throws IOException, SQLException {
		return Importers.importAuftrag(importPath, getViewContext());
	}

	public void importDocuments() throws Exception {
		ExportOpenFileDialog importFileDialog = new ExportOpenFileDialog(getViewContext());
		importFileDialog.removeChoosableFileFilter(importFileDialog.getAcceptAllFileFilter());
		importFileDialog.addChoosableFileFilter(ExportFileDialog.ZIP_FILE_FILTER);
		// A null path means the dialog was cancelled, and nothing is unpacked.
		String pathToImportFile = importFileDialog.getImportFilePath();
		if (pathToImportFile == null) return;

		Path pathToDocumentDirectory = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory();
		// createDirectories also succeeds when the directory already exists, so repeated imports
		// need no check.
		java.nio.file.Files.createDirectories(pathToDocumentDirectory);

		ZipFile zippedDocuments = new ZipFile(pathToImportFile);
		List<FileHeader> files = zippedDocuments.getFileHeaders();
		for (FileHeader documentHeader : files) {
			// Directory entries are skipped; only file entries are written.
			if (!documentHeader.isDirectory()) {
				// Each entry stream is closed by try-with-resources before the next entry is read.
				try (InputStream documentInputStream = zippedDocuments.getInputStream(documentHeader);) {
					// getName drops any folder part of the entry, so an entry such as
					// 4711/foto.jpg lands as foto.jpg directly in the document directory; with
					// REPLACE_EXISTING, a later entry with the same name overwrites an earlier
					// one.
					Path pathToTargetDocument = pathToDocumentDirectory.resolve(FilenameUtils.getName(documentHeader.getFileName()));
					java.nio.file.Files.copy(documentInputStream, pathToTargetDocument, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	@Override
	protected boolean confirmOverride() {
		// Index 0 is "Einlesen"; "Abbrechen" gives 1 and closing the dialog gives CLOSED_OPTION
		// (-1), so both of those return false.
		return JOptionPane
				.showOptionDialog(mainframe, CONFIRM_OVERRIDE_TEXT, "Achtung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
						new String[] { "Einlesen", "Abbrechen" }, "Einlesen") == 0;
	}

	@Override
	protected boolean confirmBackup() {
		// Returns true only for index 0, the "OK" button.
		return JOptionPane.showOptionDialog(mainframe, CONFIRM_BACKUP_TEXT, "Hinweis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
				new String[] { "OK", "Abbrechen" }, "Einlesen") == 0;
	}

	@Override
	protected void noticeRestore() {
		JOptionPane.showMessageDialog(mainframe, NOTICE_RESTORE_TEXT, "Hinweis", JOptionPane.INFORMATION_MESSAGE, null);
	}

}
