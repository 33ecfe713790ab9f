package generic.functors;

import org.apache.commons.collections.Transformer;

/**
 * Uses an {@link #setTransformer(Transformer) configured} {@link Transformer} to {@link #transform(Object) transform} values, but instead
 * of throwing exceptions, allows a domain specific subclass to execute in the event of an exception during the transform
 * operation.
 * <p>
 * Subclasses are also not required to provide a {@link Transformer} upon which the {@link #transform(Object) transformation}
 * will actually take place.  That means subclasses could be solely responsible for performing the translation and probably ought
 * to override {@link #setTransformer(Transformer)} to avoid having a configured {@link Transformer} ever be used.  If the subclass however
 * chooses to delegate to a {@link Transformer} then said {@link Transformer} can be {@link #transform(Object) transformed}
 * in {@link #processPatient(Object, RuntimeException)}.
 */
public abstract class HospitalTransformer implements Transformer {
	/**
	 * Delegate may be null for subclasses that do all work themselves; then transform calls
	 * processPatient with the NullPointerException.
	 */
	private Transformer transformer;

	public HospitalTransformer(Transformer transformer) {
		setTransformer(transformer);
	}

	public void setTransformer(Transformer transformer) {
		this.transformer = transformer;
	}

	public Transformer getTransformer() {
		return transformer;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
	 */
	@Override
	public Object transform(Object input) {
		// Only RuntimeExceptions are routed to processPatient; errors still propagate.
		try {
			return getTransformer().transform(input);
		} catch (RuntimeException runtimeException) {
			// Whatever processPatient returns becomes the transform result, so it decides the
			// fallback value.
			return processPatient(input, runtimeException);
		}
	}

	/**
	 * Called in the event of a {@link RuntimeException} when trying to {@link #transform(Object) transform} {@code patient}.
	 * <p>
	 * Sub-classes should carry out any required actions with <code>patient</code> in an effort to translate the rude input,
	 * and then return the totally cool and polite value.
	 * 
	 * @param patient {@link Object} the rude object that won't come sanely translate
	 * @param exception the exception that occurred
	 * @return Object a friendly valid object that can go safely out for lunch and beer
	 */
	public abstract Object processPatient(Object patient, RuntimeException exception);
}
