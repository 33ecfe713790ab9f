package generic.io;

/**
 * A set of {@link DataObject} sinks. 
 * A {@link DataObject} can be "written" to the <i>current</i> sink. 
 * Each sink represents a consecutive transactional unit of writes.
 * <p>
 * A transaction is initiated or completed by the {@link DataFormatLifecycle} methods.
 * <p>
 * Writing is done by {@link #write(DataObject)}. 
 */
public interface OutputDataFormat extends DataFormatLifecycle {
	
	/**
	 * Writes to the current transactional sink; it becomes durable only on commit.
	 */
	public void write(DataObject dob) throws DataFormatException, InterruptedException;
	
	public void commit() throws DataFormatException;
	
	public void rollback() throws DataFormatException;

}
