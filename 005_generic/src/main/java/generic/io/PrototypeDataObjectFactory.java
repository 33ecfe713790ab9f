package generic.io;

/**
 * An object factory that operates by
 * invoking {@link DataObject#cloneEmpty()} on a prototype and 
 * returning that object.
 * <p>
 * Thread-safe if and only if {@link DataObject} prototype implementation
 * is thread-safe.
 *
 */
public final class PrototypeDataObjectFactory implements DataObjectFactory {

	/**
	 * Never handed out itself; each call returns an empty clone of it.
	 */
	protected DataObject prototype;

	public PrototypeDataObjectFactory(DataObject prototype) {
		this.prototype= prototype;
	}
	
	// implements DataObjectFactory
	public DataObject makeDataObject() {
		// Each caller gets a fresh empty copy, so returned objects share no state with the
		// prototype.
		return (DataObject) prototype.cloneEmpty();
	}
	
}
