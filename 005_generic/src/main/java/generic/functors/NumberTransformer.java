package generic.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections.Transformer;

/**
 * Parses text into a Number, usually Long or Double; null or blank input yields null.
 */
public class NumberTransformer implements Transformer {

	/**
	 * Shared {@link NumberFormat} ThreadLocal instances.
     */
    public static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT =
    	new ThreadLocal<NumberFormat>() {
	    	@Override
	    	protected synchronized NumberFormat initialValue() {
        		// NumberFormat is not thread-safe, so each thread gets its own default-locale
        		// instance.
        		return NumberFormat.getInstance();
			}
    	};
    	
	private ThreadLocal<NumberFormat> numberFormatter;

    /**
     * Creates a new NumberTransformer, configured with a particular {@link NumberFormat}.
     * @param numberFormatter a {@link ThreadLocal} container for an instance of {@link NumberFormat}.
     */
    public NumberTransformer (ThreadLocal<NumberFormat> numberFormatter) {
    	this.numberFormatter = numberFormatter;
    }

    /**
     * (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform(final Object input) {
		String s;

		if ((null != input) && (null != (s = input.toString())) && ((s = s.trim()).length() > 0)) {
			try {
				// try and parse with the currently configured formatter.
				ParsePosition pp = new ParsePosition (0);
				Number parsedNumber = getNumberFormat().parse(s, pp);
				// Unlike the typed subclasses, trailing text is allowed: "12abc" yields 12.
				if (pp.getErrorIndex() != -1)
					throw new NumberFormatException ("Failed to transform input object:\""+input+"\"");

				return parsedNumber;
			} catch (Exception failure) {
				// Any failure, including a null result, is rethrown as NumberFormatException with
				// the cause attached.
				NumberFormatException nfe = new NumberFormatException ();
				nfe.initCause(failure);
				throw nfe;
			}
		}

		return null;
    }

	/**
	 * Returns the configured {@link NumberFormat} instance.
	 * @return the currently configured {@link NumberFormat} instance.
	 */
	public final NumberFormat getNumberFormat () {
		return numberFormatter.get();
	}
	
}
