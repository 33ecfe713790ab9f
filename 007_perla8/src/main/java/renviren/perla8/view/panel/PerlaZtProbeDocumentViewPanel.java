/*
 * Panel that stores files dropped onto its table as documents. Each file is copied under a random
 * UUID name into the directory named by the perla8.documents system property. A new row is then
 * inserted that holds this id, a file URL, and the source folder and file name. The anonymous
 * TransferHandler checks the data flavor and insert permission, then imports the dropped files one
 * by one.
 */
package renviren.perla8.view.panel;

import com.google.common.base.Preconditions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import wfis.perla8.view.panel.BasePerlaViewPanel;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;

public final class PerlaZtProbeDocumentViewPanel extends BasePerlaViewPanel
{
	private static final long serialVersionUID = 1L;

	@Override
	public int init() throws Exception
	{
		super.init();
		JTable viewTable = getJTable();
		// INSERT_ROWS shows the drop point between rows, and filling the viewport height lets
		// drops below the last row, or onto an empty table, reach the table.
		viewTable.setDropMode(DropMode.INSERT_ROWS);
		viewTable.setOpaque(false);
		viewTable.setFillsViewportHeight(true);
		// Returns 0 whatever super.init returned.
		return 0;
	}

	// TransferHandler
	protected TransferHandler newViewTransferHandler()
	{
		return new TransferHandler()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferSupport support)
			{
				// Only file lists are accepted, and only while the view model allows inserting.
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
						&& getViewModel().canInsert(true);
			}

			@Override
			public boolean importData(TransferSupport support)
			{
				// Checked again because importData is also reached through paste, not only after a
				// drag that passed canImport.
				if (!canImport(support)) {
					return false;
				}
				try {
					doImportData(support);
					return true;
				} catch (UnsupportedFlavorException | IOException e) {
					// Files imported before the failing one stay copied and inserted; the failure
					// is reported only as false.
					return false;
				}
			}

			private void doImportData(TransferSupport support) throws UnsupportedFlavorException, IOException
			{
				Transferable t = support.getTransferable();
				List<File> transferredFiles = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
				for (File fileToImport : transferredFiles) {
					importDocument(fileToImport);
				}
			}
		};
	}

	protected boolean getDropOnViewTableParentDisabled()
	{
		return true;
	}

	public void importDocument(File fileToImport) throws IOException
	{
		// The file is copied before the row is inserted, so a failed copy leaves the table
		// unchanged.
		final String newDocuemntId = copyDocument(getViewContext(), fileToImport);
		int row = doInsert();
		IViewModel viewModel = getViewModel();
		int documentIdColumn = viewModel.findColumn("DOCUMENT_ID");
		viewModel.setValueAt(newDocuemntId, row, documentIdColumn);
		int documentUrlColumn = viewModel.findColumn("DOCUMENT_URL");
		viewModel.setValueAt(getDocuemntUrlOf(newDocuemntId), row, documentUrlColumn);
		int importPathColumn = viewModel.findColumn("IMPORT_PATH");
		viewModel.setValueAt(fileToImport.getParent(), row, importPathColumn);
		int importFilenameColumn = viewModel.findColumn("IMPORT_FILENAME");
		viewModel.setValueAt(fileToImport.getName(), row, importFilenameColumn);
	}

	private static String copyDocument(ViewContext ctx, File fileToCopy) throws IOException
	{
		UUID documentUUID = UUID.randomUUID();
		String documentId = documentUUID.toString();

		Path imageDirectory = getPathToDocumentDirectory();
		// The directory is created if missing, and Files.copy without options fails if a file with
		// that UUID name already exists; the stored file has no extension.
		Files.createDirectories(imageDirectory);
		Files.copy(fileToCopy.toPath(), imageDirectory.resolve(documentId));
		return documentId;
	}

	public static Path getPathToDocumentDirectory()
	{
		// The property is read on every call, and if it is unset Guava's checkNotNull throws a
		// NullPointerException with this message.
		final String perlaPictures = Preconditions.checkNotNull(System.getProperty("perla8.documents"),
				"perla8.documents must be set");
		return Paths.get(perlaPictures);
	}

	private static String getDocuemntUrlOf(String documentId)
	{
		// The URL is built by string concatenation with the path's text rather than by Path.toUri.
		return "file:///" + getPathToDocumentDirectory().resolve(documentId);
	}
}
