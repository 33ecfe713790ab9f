/*
 * Returns a new empty SimpleDataObject, with no metadata and strict off, on each call.
 */
package generic.io;

public class SimpleDataObjectFactory implements DataObjectFactory {
    @Override
	public DataObject makeDataObject() { return new SimpleDataObject(); }
}
