/*
 * Builds an "Ansicht..." button action that opens the document linked in a view panel's selected
 * row. A selection listener enables the action only for a single selected row whose DOCUMENT_URL
 * and IMPORT_FILENAME cells are both non-null and whose URL maps to a readable local file. A click
 * copies that file to a temp file carrying the import file's extension and hands it to the desktop
 * browser. Without desktop browse support, a dialog shows the copy's path instead. Column indexes
 * are looked up once, when the action is created.
 */
package perla8.view.action;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;
import xcnf.cnfViewPackage.ViewPanelActionFactory;

public final class PerlaZtProbeDocumentBrowseActionFactory implements ViewPanelActionFactory {

	@Override
	public Action createButtonAction(final IViewPanel viewPanel, String params) {
	
		final int documentUrlColumnIndex = viewPanel.getViewModel().findColumn("DOCUMENT_URL");
		final int importFilenameColumnIndex = viewPanel.getViewModel().findColumn("IMPORT_FILENAME");

		return new AbstractAction("Ansicht...") {

			private static final long serialVersionUID = 1L;

			{
				// Starts disabled because the listener only reacts to later selection changes.
				setEnabled(false);

				viewPanel.getJTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Intermediate events, for example during a drag, are skipped, and only
						// the final selection is evaluated.
						if (e.getValueIsAdjusting()) {
							return;
						}
						if (!(e.getSource() instanceof ListSelectionModel)) {
							return;
						}
						setEnabled(shallEnable((ListSelectionModel)e.getSource()));
					}
	
					boolean shallEnable(ListSelectionModel model) {
						// Exactly one row counts: selecting rows 3 to 3 gives min 3 and max 3 and
						// is checked further, while rows 3 to 5 give min 3 and max 5 and disable
						// the action.
						int selectedIndex = model.getMinSelectionIndex();
						if (selectedIndex != -1) {
							if ((selectedIndex == model.getMaxSelectionIndex()) && model.isSelectedIndex(selectedIndex)) {
								return isDocumentBrowsable(viewPanel, selectedIndex);
							}
						}
						return false;
					}

				});
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Optional<URI> documentUri = documentToBrowse(viewPanel);
					if (!documentUri.isPresent()) {
						return;
					}
					if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						// no program on this desktop to show it with: the user opens the copy himself
						JOptionPane.showMessageDialog(Global.getMainFrame(), "Kein Programm zur Anzeige gefunden. Die Datei liegt unter\n"
								+ Paths.get(documentUri.get()), "Ansicht", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					Desktop.getDesktop().browse(documentUri.get());
				} catch (IOException | URISyntaxException ex) {
					// Copy and browse failures are reported through Global.err and not thrown to
					// Swing.
					Global.err(ex);
				}
			}

			boolean isDocumentBrowsable(IViewPanel viewPanel, int selectedRow) {
				try {
					String documentUrlSpec = ((String)viewPanel.getViewModel().getValueAt(selectedRow, documentUrlColumnIndex));
					if (documentUrlSpec == null) {
						return false;
					}
					String importFileName = ((String)viewPanel.getViewModel().getValueAt(selectedRow, importFilenameColumnIndex));
					if (importFileName == null) {
						return false;
					}
					// The URL must convert to a file path; any of the caught exceptions means the
					// row is not browsable.
					return Files.isReadable(Paths.get(new URL(documentUrlSpec).toURI()));
				} catch (InvalidPathException | MalformedURLException | URISyntaxException ex) {
					return false;
				}
			}

			Optional<URI> documentToBrowse(IViewPanel viewPanel) throws IOException, URISyntaxException {
				int selectedRow = viewPanel.getJTable().getSelectedRow();
				if (selectedRow == -1) {
					return Optional.empty();
				}
				String documentUrlSpec = ((String)viewPanel.getViewModel().getValueAt(selectedRow, documentUrlColumnIndex));
				if (documentUrlSpec == null) {
					return Optional.empty();
				}
				String importFileName = ((String)viewPanel.getViewModel().getValueAt(selectedRow, importFilenameColumnIndex));
				if (importFileName == null) {
					return Optional.empty();
				}

				// The extension comes from IMPORT_FILENAME so the desktop can choose a program by
				// it: "probe.pdf" gives the suffix ".pdf". A name without extension passes null,
				// and Files.createTempFile then uses ".tmp".
				String documentFileExtension = com.google.common.io.Files.getFileExtension(importFileName);
				Path tempDocumentFile = Files.createTempFile(null, (documentFileExtension.isEmpty() ? null : "." + documentFileExtension));
				// REPLACE_EXISTING is needed because createTempFile has already created the empty
				// target file.
				Files.copy(Paths.get(new URL(documentUrlSpec).toURI()), tempDocumentFile, StandardCopyOption.REPLACE_EXISTING);
				return Optional.of(tempDocumentFile.toUri());
			}

		};
	}

}
