package xcnf.xdev.view;

import com.google.common.base.Preconditions;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.basicPackage.ViewContext;

public abstract class AbstractImport {

	private final ViewContext context;
	
	protected Resource resource;
	
	public AbstractImport(ViewContext ctx) {
		// A null context fails here at construction, not later at first use.
		this.context = Preconditions.checkNotNull(ctx);
	}
	
	final ViewContext getViewContext() {
		return this.context;
	}
	
	/**
	 * @param filename name of the file containing the import data
	 * @deprecated use {@link #setResource(Resource)} instead
	 */
	@Deprecated
	public final void setFile(String filename) {
		setResource(newFileSystemResource(filename));
	}
	
	public static Resource newFileSystemResource(String filename) {
		return new FileSystemResource(filename);
	}
	
	public final Resource getResource() {
		return resource;
	}
	
	public final void setResource(Resource resource) {
		this.resource = resource;
	}
	
	/**
	 * runs the import in a transaction, rolling back on any exception
	 */
	public final void doHeadlessImportTransactional() throws Exception {
		// The transaction is opened before the import so everything doHeadlessImport writes is
		// committed or rolled back as one unit.
		getViewContext().getDataSource().beginTransaction();
		try {
			doHeadlessImport();
			getViewContext().getDataSource().commit();
		}
		catch (Exception e) {
			// Any exception from the import or the commit rolls back and is rethrown unchanged, so
			// callers still see the original failure.
			getViewContext().getDataSource().rollback();
			throw e;
		}
	}
	
	public abstract void doHeadlessImport() throws Exception;
}
