package generic.functors;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.commons.collections.Transformer;

/**
 * Uses a {@link java.text.DateFormat} and / or {@link java.text.NumberFormat} to {@link #transform(Object) transform}
 * instances of {@link java.util.Date} and/or {@link java.lang.Number} into a {@link java.lang.String}.  All other types
 * default to {@link Object#toString()}; <code>null</code> stays <code>null</code>.
 */
public final class StringFormatTransformer implements Transformer {

	/**
     * A singleton instance that uses the Java formatting defaults.
     */
	public static final Transformer INSTANCE = new StringFormatTransformer();
	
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
     * Shared across calls without synchronization, so concurrent use of one instance is not
     * thread-safe.
     */
    protected DateFormat df;

    protected NumberFormat nf;

    private StringFormatTransformer () {
    	// The singleton clones the default formats so it never shares them with other callers.
    	this ((DateFormat)DateFormat.getInstance ().clone(), (NumberFormat)NumberFormat.getInstance ().clone ());
    }

    public StringFormatTransformer (final DateFormat df) {
    	this (df, NumberFormat.getInstance ());
    }

    public StringFormatTransformer (final NumberFormat nf) {
    	this (DateFormat.getInstance (), nf);
    }

    private StringFormatTransformer (final DateFormat df, final NumberFormat nf) {
        // Both formatters are required; null for either is rejected.
        if (null == df || null == nf)
            throw new IllegalArgumentException ();

        this.df = df;
        this.nf = nf;
    }


	 /* (non-Javadoc)
	 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
	 */
	@Override
	public Object transform (final Object x) {
        final Object transformed;

        // Dates and Numbers use the formatters; null stays null; any other input uses its
        // toString.
        if (x instanceof java.util.Date) {

            transformed = this.df.format ((java.util.Date)x);

        } else if (x instanceof Number) {

            transformed = this.nf.format (x);

    	} else if (x == null) {

            transformed = null;

        } else {

            transformed = x.toString ();

    	}

        return transformed;
    }
}
