package generic.io;

/**
 * A source of {@link DataObject}s.
 * <p>
 * Reading is done by {@link #read()}. 
 *
 */
public interface InputDataFormat extends DataFormatLifecycle {

	/**
	 * Liest das nächste {@link DataObject}.
	 * 
	 * @return das gelesene {@linkplain DataObject} oder <code>null</code>,
	 * 	wenn es keine weiteren Daten gibt.
	 * @throws Exception
	 */
	public DataObject read() throws Exception;
	
	/**
	 * Total number of data objects, if the source can tell it.
	 */
	public int size() throws Exception, UnsupportedOperationException; 
	
	/**
	 * Current read position, if the source can tell it.
	 */
	public int position() throws Exception, UnsupportedOperationException; 
	
}
