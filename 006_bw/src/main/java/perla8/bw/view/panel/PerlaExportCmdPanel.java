/*
 * Builds a command panel with four buttons that import and export order data and image files for
 * the rows selected in the surrounding view's table. Both imports go to the PERLA singleton, and
 * the two exports run doExport and doExportDocuments here. Each export writes one archive per
 * selected row. For each row it reads detail data through a hidden link whose model is given that
 * row as master row and refreshed before use. Each button listener catches any exception and shows
 * an error dialog instead of letting it reach the Swing event thread.
 */
package perla8.bw.view.panel;

import renviren.perla8.DataTransfers;
import renviren.perla8.view.panel.PerlaZtProbeDocumentViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.FilenameUtils;

import perla8.bw.PERLA;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.HiddenLink;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.swing.JOptionPanes;
import xcnf.swing.XJButton;
import xcnf.util.FileTools;
import xcnf.xml.xde.export.ExportConfig;
import xcnf.xml.xde.export.ViewDataExport;

public final class PerlaExportCmdPanel extends AbstractCmdPanel {
	private static final long		serialVersionUID				= 1L;
	/**
	 * Detail link of the sampling data; it is the root of createExportConfig and the model that
	 * retrievePNExportModel loads.
	 */
	private static final String		PROBENAHMEN_LINK				= "PERLA_PROBENAHME";
	private static final String		DOKUMENTE_LINK					= "PERLA_ZT_EXPORT_DOCUMENT";
	/**
	 * 2 * 1024 * 1024 is the int 2097152, and multiplying it by 1024L widens it to the long
	 * 2147483648; with an int literal the product 2^31 would overflow to -2147483648.
	 */
	private static final long		DOCUMENT_ZIP_SPLIT_SIZE	= 2 * 1024 * 1024 * 1024L;										// 2GB in Bytes

	@Override
	public void init() {
		// The html and center tags make the label wrap onto two centred lines.
		JButton importButton = new XJButton("<html><center>Auftragsdaten<br>importieren...");
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PERLA.getSingleton().importAuftrag();
				} catch (Exception exc) {
					Global.err("Import fehlgeschlagen", exc);
				}
			}
		});
		add(importButton);
		JButton exportButton = new XJButton("<html><center>Auftragsdaten<br>exportieren...");
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					doExport();
				} catch (Exception exc) {
					Global.err("Export fehlgeschlagen", exc);
				}
			}
		});
		add(exportButton);

		JButton importDocumentsButton = new XJButton("<html><center>Bilddateien<br>importieren...");
		importDocumentsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					PERLA.getSingleton().importDocuments();
				} catch (Exception exc) {
					Global.err("Import fehlgeschlagen", exc);
				}
			}
		});
		add(importDocumentsButton);

		JButton exportDocumentsButton = new XJButton("<html><center>Bilddateien<br>exportieren...");
		exportDocumentsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					doExportDocuments();
				} catch (Exception exc) {
					// The exception is passed to the dialog together with the fixed hint text.
					JOptionPanes.showErrorDialog(
							Global.getMainFrame(),
							"<html>Die Bilddateien können nicht exportiert werden, denn es sind nicht<br>alle zugeordneten Dokumente im Bilderverzeichnis vorhanden.<br><br>Prüfen Sie für alle Fotos die Vorschau.</html>",
							"Export fehlgeschlagen", exc);
				}
			}
		});
		add(exportDocumentsButton);
	}

	/**
	 * A new tree on each call: the sampling link holds BIOLOGIE, which has four sublinks, and
	 * PHYSIOGRAFIE_FL sits beside BIOLOGIE.
	 */
	private static ExportConfig createExportConfig() {
		ExportConfig config = new ExportConfig(PROBENAHMEN_LINK);

		ExportConfig probeConfig = new ExportConfig("BIOLOGIE");
		probeConfig.addLinks(new ExportConfig("Messwerte"), new ExportConfig("ZOO"), new ExportConfig("PERLA_ZT_PROBE_DOCUMENT_EXPORT"),
				new ExportConfig("MP_FL_RESULT"));
		config.addLinks(probeConfig, new ExportConfig("PHYSIOGRAFIE_FL"));

		return config;
	}

	/**
	 * The master row is set before refresh so the detail model holds only the sampling data of the
	 * selected order.
	 */
	private IViewModel retrievePNExportModel(int selectedRow) throws Exception {
		HiddenLink hiddenLink = new HiddenLink(myViewPanel, 1);
		IViewModel pnModel = hiddenLink.getDetail(PROBENAHMEN_LINK).getViewModel();
		pnModel.setMasterRow(selectedRow);
		pnModel.refresh(null);
		return pnModel;
	}

	/**
	 * Exportiert den Auftrag
	 * 
	 * @throws IOException
	 * @throws ViewDataExport.ExportException
	 */
	void doExport() throws IOException, ViewDataExport.ExportException, Exception {
		// Each selected row becomes its own archive; a cancelled file dialog returns from the
		// whole loop, and archives already written for earlier rows stay on disk.
		int[] selectedRows = getViewPanel().getJTable().getSelectedRows();
		IViewModel model = getViewPanel().getViewModel();
		int nameColumnIndex = model.findColumn("NAME");

		for (int selectedRow : selectedRows) {
			String exportName = (String) model.getValueAt(selectedRow, nameColumnIndex);
			String filename = FileTools.retrieveXDEExportFileName(exportName, getViewContext());
			if (filename == null) return;

			Path exportPath = Paths.get(filename);
			// An existing file of the same name is deleted first so the archive is built from
			// scratch for this row.
			Files.deleteIfExists(exportPath);
			// The zip file system is closed at the end of each row's block by try-with-resources.
			try (FileSystem zipFS = FileTools.newZipFileSystem(exportPath, Boolean.TRUE)) {
				Path dataOutDirectory = zipFS.getPath("/", "perla2fisgequa");
				Files.createDirectories(dataOutDirectory);
				// A null row selection exports every row of the detail model into the
				// perla2fisgequa folder.
				ViewDataExport.export(retrievePNExportModel(selectedRow), null, createExportConfig(), dataOutDirectory);

				Path exportOutDirectory = zipFS.getPath("/", "renviren2perla");
				Files.createDirectories(exportOutDirectory);
				// The one-element array limits this export to the selected order row, written to
				// the renviren2perla folder.
				ViewDataExport.export(model, new int[]{selectedRow}, DataTransfers.createExportConfig(), exportOutDirectory);
			}
		}
	}

	void doExportDocuments() throws Exception {
		int[] selectedRows = getViewPanel().getJTable().getSelectedRows();
		IViewModel model = getViewPanel().getViewModel();
		int nameColumnIndex = model.findColumn("NAME");
		int exportColumnIndex = model.findColumn("EXPORT_NR");

		for (final int selectedRow : selectedRows) {
			String exportName = (String) model.getValueAt(selectedRow, nameColumnIndex);
			// String.valueOf turns the cell value into the folder name used at the root of the
			// archive.
			String exportNr = String.valueOf(model.getValueAt(selectedRow, exportColumnIndex));
			String filename = FileTools.retrieveExportFileName(getViewContext(), exportName, ExportFileDialog.ZIP_FILE_FILTER);
			if (filename == null) return;

			Path exportPath = Paths.get(filename);
			// delete the parts of an earlier split archive with the same name
			for (File zipPart : exportPath.getParent().toFile().listFiles(new FileFilter() {
				final Pattern p	= Pattern.compile(Pattern.quote(FilenameUtils.getBaseName(filename)) + ".z(ip|[0-9]+)");

				@Override
				public boolean accept(File pathname) {
					return p.matcher(pathname.getName()).matches();
				}
			}))
				Files.deleteIfExists(zipPart.toPath());
			try {
				ZipFile documentsZip = new ZipFile(exportPath.toFile());
				ZipParameters parameters = new ZipParameters();
				// STORED writes the files into the archive without compression.
				parameters.setCompressionMethod(ZipOutputStream.STORED);
				parameters.setCompressionLevel(Deflater.BEST_SPEED);
				// Every document goes under a folder named after the export number, while
				// importDocuments later drops that folder when it unpacks.
				parameters.setRootFolderInZip(String.valueOf(exportNr));

				ArrayList<File> filesToAdd = new ArrayList<File>();
				IViewModel documentExportModel = retrieveDocumentExportModel(selectedRow);
				int assignedDocumentsCount = documentExportModel.getRowCount();
				int documentIdColumnIndex = documentExportModel.findColumn("DOCUMENT_ID");
				// Each assigned document is resolved by its DOCUMENT_ID inside the document
				// directory; whether the file exists is not checked here.
				for (int row = 0; row < assignedDocumentsCount; row++) {
					String documentId = (String) documentExportModel.getValueAt(row, documentIdColumnIndex);
					Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
					filesToAdd.add(pathToDocument.toFile());
				}
				// true turns on a split archive, with each part at most DOCUMENT_ZIP_SPLIT_SIZE
				// bytes; this is why earlier parts are deleted by name pattern above.
				documentsZip.createZipFile(filesToAdd, parameters, true, DOCUMENT_ZIP_SPLIT_SIZE);
				documentsZip.setComment("PERLA8");
			} catch (ZipException ze) {
				Files.deleteIfExists(exportPath);
				throw ze;
			}
		}
	}

	/**
	 * Same hidden-link pattern as retrievePNExportModel: after the master row is set and the model
	 * refreshed, it lists the documents of the selected order.
	 */
	private IViewModel retrieveDocumentExportModel(int selectedRow) throws Exception {
		HiddenLink hiddenLink = new HiddenLink(myViewPanel, 1);
		IViewModel documentExportModel = hiddenLink.getDetail(DOKUMENTE_LINK).getViewModel();
		documentExportModel.setMasterRow(selectedRow);
		documentExportModel.refresh(null);
		return documentExportModel;
	}

}
