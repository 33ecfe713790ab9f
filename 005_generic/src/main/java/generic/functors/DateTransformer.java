package generic.functors;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections.Transformer;

/**
 * Parses text into java.util.Date with the per-thread DateFormat; Dates pass through, null, blank
 * or unparsable input yield null.
 */
public class DateTransformer implements Transformer {
	/**
	 * Shared {@link DateFormat} ThreadLocal instances.
     */
    public static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT =
    	new ThreadLocal<DateFormat>() {
        	@Override
        	protected synchronized DateFormat initialValue() {
	    		// DateFormat is not thread-safe, so each thread gets its own instance from this
	    		// ThreadLocal.
	    		return DateFormat.getInstance();
			}
        };

    /**
     * A singleton instance that has a THREAD_LOCAL_DATE_FORMAT ThreadLocal {@link DateFormat} <code>formatter.</code>
     */
	public static final Transformer INSTANCE = new DateTransformer(DateTransformer.THREAD_LOCAL_DATE_FORMAT);
	
	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }

    private ThreadLocal<DateFormat> dateFormatter;

    public DateTransformer(ThreadLocal<DateFormat> dateFormatter) {
    	this.dateFormatter = dateFormatter;
    }

    /**
     * Returns the {@link DateFormat} configured for the current thread.
     * @return the current thread's {@link DateFormat}
     */
    public final DateFormat getDateFormat() {
    	return dateFormatter.get();
    }

    /* (non-Javadoc)
	 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
	 */
	@Override
	public Object transform(final Object input) {
		Object output = null;
		String s;

		if (input instanceof Date) {
			output = input;
		} else if ((null != input) && (null != (s = input.toString())) && ((s = s.trim()).length() > 0)) {
			try {
				output = getDateFormat().parse(s);
			} catch (ParseException ignored) {
				// unparsable input yields null
			}
		}
		
		return output;
	}

}
