/*
 * Removes the stored files of document rows that were deleted. Before store it records the
 * DOCUMENT_ID of each row marked deleted in the underlying model. After commit it deletes the
 * files with those names from the document directory. The recorded list is instance state shared
 * between the two phases, so updateBeforeStore must run before updateAfterCommit, and nothing is
 * deleted unless the commit step is reached.
 */
package renviren.perla8.view.updater;

import com.google.common.collect.Lists;

import renviren.perla8.view.model.PerlaZtProbeDocumentModel;
import renviren.perla8.view.panel.PerlaZtProbeDocumentViewPanel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewModelX;
import xcnf.basicPackage.UpdaterException;
import xcnf.core.view.updater.RefreshMasterUpdater;
import xcnf.xfilterPackage.FilterModel;

public final class PerlaZtProbeDocumentUpdater extends RefreshMasterUpdater
{
	private final List<String> documentIdsToDelete = Lists.newArrayList();

	@Override
	public void updateBeforeStore(IViewModel model) throws UpdaterException
	{
		// Ids are read from the model's deleted flags before delegating to the base store step.
		onUpdateBeforeStore(model);
		super.updateBeforeStore(model);
	}

	private void onUpdateBeforeStore(IViewModel model)
	{
		// The model must be a FilterModel wrapping a PerlaZtProbeDocumentModel, otherwise the
		// casts throw ClassCastException.
		FilterModel filterModel = (FilterModel) model;
		PerlaZtProbeDocumentModel filteredModel = (PerlaZtProbeDocumentModel) filterModel.getModel();
		registerDocumentsToDelete(filteredModel);
	}

	private void registerDocumentsToDelete(IViewModelX model)
	{
		// Cleared first so ids from an earlier store that never reached commit are not deleted
		// later.
		documentIdsToDelete.clear();
		int documentIdColumnIndex = model.findColumn("DOCUMENT_ID");
		int insertBase = model.getInsertBase();
		boolean[] internalDeletedIndices = model.getDeleted();
		Object[][] internalData = model.getData();
		// Reads the raw internal arrays, so rows hidden by the filter are included; only indices
		// below getInsertBase() are examined.
		for (int internalRowIndex = 0; internalRowIndex < insertBase; internalRowIndex++) {
			if (internalDeletedIndices[internalRowIndex]) {
				documentIdsToDelete.add((String) internalData[internalRowIndex][documentIdColumnIndex]);
			}
		}
	}

	@Override
	public void updateAfterCommit(IViewModel model) throws UpdaterException
	{
		onUpdateAfterCommit(model);
		super.updateAfterCommit(model);
	}

	private void onUpdateAfterCommit(IViewModel model) throws UpdaterException
	{
		try {
			FilterModel filterModel = (FilterModel) model;
			deleteDocumentsFromFileStore((PerlaZtProbeDocumentModel) filterModel.getBaseModel());
		} catch (IOException ex) {
			throw new UpdaterException(3, ex);
		}
	}

	private void deleteDocumentsFromFileStore(PerlaZtProbeDocumentModel model) throws IOException
	{
		if (documentIdsToDelete.isEmpty()) {
			return;
		}
		for (String documentId : documentIdsToDelete) {
			Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
			// deleteIfExists ignores files that are already gone; any other IOException stops the
			// loop before the list is cleared and is rethrown as UpdaterException code 3.
			Files.deleteIfExists(pathToDocument);
		}
		documentIdsToDelete.clear();
	}
}
