package generic.functors;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transform a {text, java.util.Date} to {@link Timestamp}
 */
public class SQLTimestampTransformer extends DateTransformer {
	/**
	 * Converts Dates and text to Timestamp; null, blank or unparsable text yields null.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SQLTimestampTransformer.class);

	/**
     * A singleton instance that uses the THREAD_LOCAL_DATE_FORMAT ThreadLocal date formatter.
     */
	public static final Transformer INSTANCE = new SQLTimestampTransformer(THREAD_LOCAL_DATE_FORMAT);
	
	/**
     * Returns the singleton instance of this Transformer.
     *
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static Transformer getInstance() {
        return INSTANCE;
    }
   /**
    * Construct a new SQLTimestampTransformer Object
    * @param dateFormatter
    */
   public SQLTimestampTransformer(ThreadLocal<DateFormat> dateFormatter) {
	   super(dateFormatter);
   }

   /* (non-Javadoc)
     * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
     */
    @Override
    public Object transform(final Object input) {
        Object output = null;
    	String s;

    	// Timestamp is a Date subclass, so it must be tested first to pass through with its
    	// nanoseconds intact.
    	if (input instanceof Timestamp) {
	 		output = input;
	 	} else if (input instanceof Date) {
	 		// Copies only milliseconds, so sub-millisecond precision is zero.
	 		output = new Timestamp (((Date)input).getTime());
	 	} else if ((null != input) && (null != (s = input.toString())) && ((s = s.trim()).length() > 0)) {
				try {
					// Unparsable text is logged at debug level and yields null.
					output = new Timestamp (getDateFormat().parse(s).getTime());
				} catch (ParseException ignored) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Ignored transformation failure for input: "+input, ignored);
					}
				}

	 	}

        return output;
    }

}
