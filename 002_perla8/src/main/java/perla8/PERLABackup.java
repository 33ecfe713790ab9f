/*
 * Backs up the application's H2 database into one zip file and restores from it, running H2 SQL
 * commands through a JdbcTemplate on the context's data source. backup asks the user for a target
 * file, proposing a timestamped name in the user home directory. In a cancellable background
 * worker it then opens that target as a zip file system and places two entries in its root: a SQL
 * script and an H2 BACKUP archive. selectRestoreFileName proposes the newest matching zip in the
 * user home directory, and restore runs only the script entry of the chosen zip back into the
 * database.
 */
package perla8;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.ViewContext;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.swing.SwingWorkers;
import xcnf.util.FileTools;

final class PERLABackup {

	private static final String BACKUP_FILENAME_PERFIX = "PL8-";
	private static final String BACKUP_FILENAME_SUFFIX = ".zip";
	/**
	 * The quoted parts are literal text for DateTimeFormatter, so a backup gets the name PL8-
	 * followed by 14 digits (year down to second) and .zip, which sorts by time and matches the
	 * prefix and suffix test in selectRestoreFileName.
	 */
	private static final String BACKUP_FILENAME_DATETIME_PATTERN = "'" + BACKUP_FILENAME_PERFIX + "'yyyyMMddHHmmss'" + BACKUP_FILENAME_SUFFIX + "'";
	/**
	 * Used only as the name proposed in the restore dialog when no earlier backup is found.
	 */
	private static final String BACKUP_FILENAME_PATTERN = BACKUP_FILENAME_PERFIX + "*" + BACKUP_FILENAME_SUFFIX;

	private static final String SCRIPT_BASENAME = "SCRIPT";
	private static final String SCRIPT_SUFFIX = ".sql";
	private static final String SCRIPT_FILENAME = SCRIPT_BASENAME + SCRIPT_SUFFIX;
	/**
	 * Appended to both SCRIPT and RUNSCRIPT, so the script is written and read back in the same
	 * encoding.
	 */
	private static final String SCRIPT_CHARSET = "CHARSET 'UTF-8'";

	private static final String BACKUP_BASENAME = "BACKUP";
	private static final String BACKUP_SUFFIX = ".zip";
	private static final String BACKUP_FILENAME = BACKUP_BASENAME + BACKUP_SUFFIX;

	final ViewContext ctx;

	PERLABackup(ViewContext ctx) {
		this.ctx = ctx;
	}

	void backup() throws Exception {
		String exportFileName = LocalDateTime.now().format(DateTimeFormatter.ofPattern(BACKUP_FILENAME_DATETIME_PATTERN));
		String proposedPathToExportFile = AbstractPERLA.ensurePathToUserhome().resolve(exportFileName).toString();
		String retrievedExportFileName = FileTools.retrieveExportFileName(ctx, proposedPathToExportFile, ExportFileDialog.ZIP_FILE_FILTER);
		// A null name is taken as nothing to do, and no file is written.
		if (retrievedExportFileName == null) {
			return;
		}
		Path pathToExportFile = Paths.get(retrievedExportFileName);
		try {
			SwingWorkers.doInBackgroundCancellable(new SwingWorkers.Function<Void, Void>() {
				@Override
				public Void apply(Void input) throws InterruptedException, Exception {
					// The zip file system is closed at the end of this block, which finishes the
					// zip before the worker returns.
					try (FileSystem zipFS = FileTools.newZipFileSystem(pathToExportFile, Boolean.TRUE)) {
						Path dataOutDirectory = zipFS.getPath("/");

						backupAsH2Script(dataOutDirectory);
						backupAsH2Backup(dataOutDirectory);

						return null;
					}
				}

				private void backupAsH2Script(Path dataOutDirectory) throws IOException {
					// H2 writes to a plain file path given as a string, so the script goes to a
					// temp file first and is then copied into the zip.
					Path pathToTemporaryScriptFile = Files.createTempFile(SCRIPT_BASENAME, SCRIPT_SUFFIX);
					// single quotes in the path are doubled for the SQL string literal
					new JdbcTemplate(ctx.getDataSource()).execute(
						"SCRIPT DROP TO '" + pathToTemporaryScriptFile.toAbsolutePath().toString().replace("'", "''") + "' " +
						SCRIPT_CHARSET);
					Path pathToScriptFile = dataOutDirectory.resolve(SCRIPT_FILENAME);
					Files.copy(pathToTemporaryScriptFile, pathToScriptFile);
					Files.delete(pathToTemporaryScriptFile);
				}

				private void backupAsH2Backup(Path dataOutDirectory) throws IOException {
					Path pathToTemporaryBackupFile = Files.createTempFile(BACKUP_BASENAME, BACKUP_SUFFIX);
					new JdbcTemplate(ctx.getDataSource()).execute(
						"BACKUP TO '" + pathToTemporaryBackupFile.toAbsolutePath().toString().replace("'", "''") + "'");
					Path pathToBackupFile = dataOutDirectory.resolve(BACKUP_FILENAME);
					Files.copy(pathToTemporaryBackupFile, pathToBackupFile);
					Files.delete(pathToTemporaryBackupFile);
				}
			});
		} catch (CancellationException | InterruptedException ex) {
			// A cancelled or interrupted backup removes the partly written zip, so no incomplete
			// PL8- file is proposed later for restore.
			Files.delete(pathToExportFile);
		}
	}

	String selectRestoreFileName() throws IOException {
		// Depth 1 searches only the user home directory itself. Among the matching names, max with
		// the last-modified comparator picks the newest, and an empty result falls back to the
		// name pattern.
		Optional<Path> mostRecentBackupFile = Files.find(AbstractPERLA.getPathToUserhome(), 1,
				(path, attr) -> {
					String fileName = path.getFileName().toString();
					return fileName.startsWith(BACKUP_FILENAME_PERFIX) && fileName.endsWith(BACKUP_FILENAME_SUFFIX);
				}
		).max((p1, p2) -> {
			return LastModifiedFileComparator.LASTMODIFIED_COMPARATOR.compare(p1.toFile(), p2.toFile());
		});
		String proposedImportFileName = mostRecentBackupFile.isPresent() ? mostRecentBackupFile.get().toString() : BACKUP_FILENAME_PATTERN;
		return FileTools.retrieveImportFileName(ctx, proposedImportFileName, ExportFileDialog.ZIP_FILE_FILTER);
	}

	void restore(String fileName) throws ExecutionException, InterruptedException {
		SwingWorkers.doInBackground(new SwingWorkers.Function<Void, Void>() {
			@Override
			public Void apply(Void input) throws InterruptedException {
				// The zip: URL reads the SCRIPT.sql entry inside the chosen archive, written as
				// zip:/path!SCRIPT.sql. Single quotes in the file name are doubled for the SQL
				// literal, and the BACKUP.zip entry is not used.
				new JdbcTemplate(ctx.getDataSource()).execute(
					"RUNSCRIPT FROM 'zip:/" + fileName.replace("'", "''") + "!" + SCRIPT_FILENAME + "' " +
					SCRIPT_CHARSET);
				return null;
			}
		});
	}
}
