/*
 * Wraps another output format and passes each lifecycle and transaction call straight to it. Only
 * write differs: any Throwable the wrapped write raises goes to the subclass's processPatient and
 * is not propagated here.
 */
package generic.io;

import com.google.common.base.Preconditions;

public abstract class HospitalOutputDataFormat<T extends OutputDataFormat> implements OutputDataFormat {
	
	protected final T decorated;

	public HospitalOutputDataFormat(T toBeDecorated) {
		// checkNotNull throws NullPointerException on a null argument, so decorated is never null
		// after construction.
		this.decorated= Preconditions.checkNotNull(toBeDecorated);
	}
	
	public final T getOutputDataFormat() {
		return decorated;
	}

	@Override
	public void write(DataObject dataobject) throws DataFormatException, InterruptedException {
		try {
			decorated.write(dataobject);
		} catch(Throwable ex) {
			processPatient(dataobject, ex);
		}
	}

	@Override
	public void commit() throws DataFormatException {
		decorated.commit();
	}

	@Override
	public void rollback() throws DataFormatException {
		decorated.rollback();
	}

	@Override
	public void init(DataFormatContext ctx) throws Exception {
		decorated.init(ctx);
	}

	@Override
	public void destroy() throws Exception {
		decorated.destroy();
	}
	
	protected abstract void processPatient(DataObject dataobject, Throwable ex) throws DataFormatException, InterruptedException;
	
}
