package generic.functors;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transforms an input date into the output data using the
 * supplied {@link DateFormat}.
 */
public final class DateFormatTransformer extends DateTransformer {
	/**
	 * Formats a Date into a String; any other input, including null, is returned unchanged.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DateFormatTransformer.class);

	/**
     * A singleton instance that uses the THREAD_LOCAL_DATE_FORMAT ThreadLocal date formatter.
     */
	public static final Transformer INSTANCE = new DateFormatTransformer(THREAD_LOCAL_DATE_FORMAT);
	
	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    public DateFormatTransformer(ThreadLocal<DateFormat> dateFormatter) {
    	super(dateFormatter);
    }

    /* (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform(final Object input) {
	 	Object transformed = input;

	 	if (input instanceof Date) {
		 	try {
				// A formatting failure is logged at debug level only and the original Date is
				// returned instead of a String.
				transformed = getDateFormat().format((Date)input);
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Ignored transformation failure for input: "+input, e);
				}
			}
        }

        return transformed;
    }
}
