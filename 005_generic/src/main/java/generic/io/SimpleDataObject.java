/*
 * Holds one record as an ordered list of values that can be read and written by position or by
 * attribute name, with typed getters that convert whatever is stored. Names resolve to positions
 * through the attached metadata, using a name-to-position map that is built on first use, cleared
 * whenever the metadata changes and rebuilt after deserialization. Every positional read and write
 * goes through one range check, and the strict flag decides whether positions past the end fail or
 * instead read as null and get null-padded on write. Numeric and date getters fall back to
 * per-thread format instances when no format is passed.
 */
package generic.io;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.collections.Transformer;

public class SimpleDataObject implements DataObject, Cloneable, Serializable {
	private static final long serialVersionUID = -2577771913532894554L;

    /**
     * Each thread gets its own NumberFormat for the default locale, because NumberFormat instances
     * keep parse state and are not safe to share between threads; the numeric getters that take no
     * format use it.
     */
    public static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = new ThreadLocal<NumberFormat>() {
        @Override
        protected synchronized NumberFormat initialValue() {
            return NumberFormat.getInstance();
        }
    };

    /**
     * Per-thread default DateFormat in the short date and time style, used by the date and
     * timestamp getters that take no format.
     */
    public static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected synchronized DateFormat initialValue() {
            return DateFormat.getInstance();
        }
    };
	
    /**
     * Supplies the attribute count and names for name lookups; while null, every name resolves to
     * -1.
     */
    protected DataObjectMetaData metaData;
    /**
     * Cache mapping attribute name to position, built from metaData; it is transient and is reset
     * to null by setMetaData, so getIndex rebuilds it on the first name lookup after either event.
     */
    protected transient Map<String,Integer> index;
    /**
     * Values in position order; any position may hold null.
     */
    protected List<Object> attributes;
    /**
     * When true, positions at or past size() are rejected instead of reading as null or being
     * padded on write.
     */
    protected boolean strict;

	/**
	 * Starts non-strict, with no metadata and an empty value list.
	 */
	public SimpleDataObject() {
        init();
	}

    private void init() { attributes = new ArrayList<Object>(); }

    /**
     * Dropping the cached index forces the next name lookup to rebuild it from the new metadata;
     * without this, names would keep resolving to the old positions.
     */
    public void setMetaData(DataObjectMetaData metaData) {
        this.index = null;
        this.metaData = metaData;
    }

    @Override
	public DataObjectMetaData getMetaData() { return this.metaData; }

    @Override
    public void setStrict(boolean strict) { this.strict = strict; }

    @Override
    public boolean isStrict() { return this.strict; }

    /**
     * Appends at the next position; the primitive overloads below autobox, so getObject later
     * returns a Boolean, Integer, Double and so on.
     */
    public void add(String datum) { attributes.add(datum); }

    @Override
    public int findObject(String attributeName) { return getIndex(attributeName); }

    public void add(boolean datum) { attributes.add(datum); }
    public void add(byte datum) { attributes.add(datum); }
    public void add(short datum) { attributes.add(datum); }
    public void add(int datum) { attributes.add(datum); }
    public void add(long datum) { attributes.add(datum); }
    public void add(float datum) { attributes.add(datum); }
    public void add(double datum) { attributes.add(datum); }
    @Override
    public void add(Object datum) { attributes.add(datum); }

    /**
     * In non-strict mode a position past the end first grows the list with nulls, so setting
     * position 3 on an empty object gives [null, null, null, datum]; in strict mode rangeCheck
     * throws before any padding, so only existing positions can be replaced.
     */
    @Override
    public void setObject(int attributeIndex, Object datum) {
        rangeCheck(attributeIndex);
        while (attributeIndex >= size())
            attributes.add(null); // add nulls until index reached
        attributes.set(attributeIndex, datum);
    }
	@Override
	public void setObject(String attributeName, Object datum) {
        // An unknown name gives -1, which rangeCheck rejects with NoSuchElementException.
        setObject(getIndex(attributeName), datum);
	}
	
	/**
	 * Returns the value's toString text, or null for a null value or a non-strict position past
	 * the end.
	 */
	public String getString(int attributeIndex) {
        Object attribute = getObject(attributeIndex);
        return attribute == null ? null : attribute.toString();
    }

    public String getString(int attributeIndex, String def) {
        String value = getString(attributeIndex);
        return value == null ? def : value;
    }

	public String getString(String attributeName) {
        return getString(getIndex(attributeName));
	}

	/**
	 * Unlike the other name-based getters, an unknown name returns def here instead of reaching
	 * rangeCheck; a known name that holds null also returns def.
	 */
	public String getString(String attributeName, String def) {
        int idx = getIndex(attributeName);
        if (idx < 0) return def;
        return getString(idx, def);
	}

	/**
	 * A stored Boolean is returned as is; any other non-null value is true only if its text is
	 * "true", ignoring case, and null gives false.
	 */
	public boolean getBoolean(int attributeIndex) {
        Object attribute = getObject(attributeIndex);
        boolean value = false;
        if (attribute instanceof Boolean)
            value = (Boolean)attribute;
        else if (attribute != null)
            value = Boolean.parseBoolean(attribute.toString());
        return value;
    }

	public boolean getBoolean(String attributeName) {
        return getBoolean(getIndex(attributeName));
	}

    public byte getByte(int attributeIndex)
            throws NumberFormatException {
        return getByte(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
    }

    /**
     * Numbers are narrowed with byteValue, so an Integer 300 returns 44; anything else is turned
     * into text and parsed first with numberFormat, then with Byte.parseByte.
     */
    public byte getByte(int attributeIndex, NumberFormat numberFormat)
            throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        byte value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).byteValue();
        else {
            // Starts empty so that if the value is null and toString throws, the fallback parse
            // sees "" and fails, turning a null value into a NumberFormatException.
            String s = "";
            try {
                s = attribute.toString().trim();
                // NumberFormat.parse reads the longest valid prefix, so "12abc" gives 12; the
                // result is then narrowed, so "1000" gives -24.
                value = numberFormat.parse(s).byteValue();
            }
            catch (Exception e) {
                try {
                    value = Byte.parseByte(s);
                }
                catch (Exception failure) {
                    // The fallback's failure is chained to the first failure and wrapped, so
                    // callers catch one NumberFormatException that carries both causes.
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
    }

    public byte getByte(String attributeName) {
        return getByte(getIndex(attributeName));
    }

    public byte getByte(String attributeName, NumberFormat numberFormat) {
        return getByte(getIndex(attributeName), numberFormat);
    }

    public short getShort(int attributeIndex) throws NumberFormatException {
        return getShort(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
    }

    /**
     * Same steps as getByte with short narrowing: Numbers use shortValue, and text tries
     * numberFormat first and then Short.parseShort.
     */
    public short getShort(int attributeIndex, NumberFormat numberFormat) throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        short value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).shortValue();
        else {
            String s = "";
            try {
                s = attribute.toString().trim();
                value = numberFormat.parse(s).shortValue();
            }
            catch (Exception e) {
                try {
                    value = Short.parseShort(s);
                }
                catch (Exception failure) {
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
    }

    public short getShort(String attributeName) {
        return getShort(getIndex(attributeName));
    }

    public short getShort(String attributeName, NumberFormat numberFormat) {
        return getShort(getIndex(attributeName), numberFormat);
    }

	public int getInt(int attributeIndex) throws NumberFormatException {
        return getInt(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
	}

    /**
     * Numbers are truncated by intValue, so a Double 3.7 gives 3; "1,234" parses to 1234 when the
     * format's locale groups digits with commas, and Integer.parseInt is only the fallback.
     */
    public int getInt(int attributeIndex,NumberFormat numberFormat)
            throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        int value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).intValue();
        else {
            String s = "";
            try {
                s = attribute.toString().trim();
                value = numberFormat.parse(s).intValue();
            }
            catch (Exception e) {
                try {
                    value = Integer.parseInt(s);
                }
                catch (Exception failure) {
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
    }

	public int getInt(int attributeIndex, int def) {
        return getInt(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get(), def);
	}

	/**
	 * Returns def when the value is null or its trimmed text is empty, so "  " gives def;
	 * non-empty text that neither parser accepts still throws NumberFormatException, as in the
	 * getter without a default.
	 */
	public int getInt(int attributeIndex, NumberFormat numberFormat, int def) {
        Object attribute = getObject(attributeIndex);
        int value = def;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).intValue();
        else {
            String s;
            // The assignments inside the condition leave s trimmed for both parse attempts.
            if (attribute != null
                    && (s = attribute.toString()) != null
                    && (s = s.trim()).length() > 0) {
                try {
                    value = numberFormat.parse(s).intValue();
                }
                catch (Exception e) {
                    try {
                        value = Integer.parseInt(s);
                    }
                    catch (Exception failure) {
                        failure.initCause(e);
                        NumberFormatException nfe = new NumberFormatException();
                        nfe.initCause(failure);
                        throw nfe;
                    }
                }
            }
        }
        return value;
    }

	public int getInt(String attributeName) {
        return getInt(getIndex(attributeName));
	}

	public int getInt(String attributeName, int def) {
        return getInt(getIndex(attributeName), def);
	}

    public int getInt(String attributeName, NumberFormat numberFormat) {
        return getInt(getIndex(attributeName), numberFormat);
    }

    public int getInt(String attributeName, NumberFormat numberFormat, int def) {
        return getInt(getIndex(attributeName), numberFormat, def);
    }

	public long getLong(int attributeIndex) throws NumberFormatException {
        return getLong(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
	}

    /**
     * Same conversion chain as getInt, using longValue and Long.parseLong.
     */
    public long getLong(int attributeIndex,NumberFormat numberFormat)
            throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        long value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).longValue();
        else {
            String s = "";
            try {
                s = attribute.toString().trim();
                value = numberFormat.parse(s).longValue();
            }
            catch (Exception e) {
                try {
                    value = Long.parseLong(s);
                }
                catch (Exception failure) {
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
	}

	public long getLong(String attributeName){
        return getLong(getIndex(attributeName));
	}

    public long getLong(String attributeName, NumberFormat numberFormat){
        return getLong(getIndex(attributeName),numberFormat);
    }

	public float getFloat(int attributeIndex) throws NumberFormatException {
        return getFloat(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
	}

    /**
     * Same conversion chain; a stored Double is narrowed with floatValue and loses digits that a
     * float cannot hold.
     */
    public float getFloat(int attributeIndex,NumberFormat numberFormat)
            throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        float value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).floatValue();
        else {
            String s = "";
            try {
                s = attribute.toString().trim();
                value = numberFormat.parse(s).floatValue();
            }
            catch (Exception e) {
                try {
                    value = Float.parseFloat(s);
                }
                catch (Exception failure) {
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
	}

	public float getFloat(String attributeName){
        return getFloat(getIndex(attributeName));
	}

    public float getFloat(String attributeName,NumberFormat numberFormat){
        return getFloat(getIndex(attributeName), numberFormat);
    }

	public double getDouble(int attributeIndex) throws NumberFormatException {
        return getDouble(attributeIndex, THREAD_LOCAL_NUMBER_FORMAT.get());
    }

    /**
     * Same conversion chain, with doubleValue and Double.parseDouble as the fallback.
     */
    public double getDouble(int attributeIndex,NumberFormat numberFormat)
            throws NumberFormatException {
        Object attribute = getObject(attributeIndex);
        double value = 0;
        if (attribute instanceof Number) // covers getting numeric from integer, long, etc or other numeric column
            value = ((Number)attribute).doubleValue();
        else {
            String s = "";
            try {
                s = attribute.toString().trim();
                value = numberFormat.parse(s).doubleValue();
            }
            catch (Exception e) {
                try {
                    value = Double.parseDouble(s);
                }
                catch (Exception failure) {
                    failure.initCause(e);
                    NumberFormatException nfe = new NumberFormatException();
                    nfe.initCause(failure);
                    throw nfe;
                }
            }
        }
        return value;
    }


	public double getDouble(String attributeName){
        return getDouble(getIndex(attributeName));
	}

    public double getDouble(String attributeName,NumberFormat numberFormat){
        return getDouble(getIndex(attributeName),numberFormat);
    }

	public Date getDate(int attributeIndex) { return getDate(attributeIndex, THREAD_LOCAL_DATE_FORMAT.get()); }
	
	/**
	 * Stored Dates, including the java.sql.Date and Timestamp subclasses, are returned as is;
	 * other values are parsed from their text, and text the format cannot parse yields null
	 * instead of an exception.
	 */
	public Date getDate(int attributeIndex, DateFormat dateFormat) {
        Object attribute = getObject(attributeIndex);
        Date value = null;
        if (attribute instanceof Date)
            value = (Date)attribute;
        else {
            // getString reads the same position again and gives null for a null value, which skips
            // parsing.
            String s = getString(attributeIndex);
            if (s != null) {
                try {
                    value = dateFormat.parse(s.trim());
                } catch(ParseException pe) { // Purposefully Ignored
                }
            }
        }
        return value;
	}
	
	public Date getDate(String attributeName) {
        return getDate(getIndex(attributeName));
	}
	
	public Date getDate(String attributeName, DateFormat dateFormat) {
        return getDate(getIndex(attributeName), dateFormat);
    }

	public java.sql.Date getSqlDate(int attributeIndex) { return getSqlDate(attributeIndex, THREAD_LOCAL_DATE_FORMAT.get()); }
	/**
	 * A java.sql.Date is returned as is; any other Date, Timestamp included, is copied to a
	 * java.sql.Date with the same milliseconds, and text the format cannot parse yields null.
	 */
	public java.sql.Date getSqlDate(int attributeIndex, DateFormat dateFormat) {
		Object attribute = getObject(attributeIndex);
        java.sql.Date value = null;
		if(attribute instanceof java.sql.Date) value = (java.sql.Date)attribute;
		else if(attribute instanceof Date) value = new java.sql.Date(((Date)attribute).getTime());
		else {
            String s = attribute == null ? null : attribute.toString();
            if (s != null) {
                try {
                    value = new java.sql.Date(dateFormat.parse(s.trim()).getTime());
                }
                catch(ParseException pe) { // Purposefully Ignored
                }
            }
		}
		return value;
	}
	
	public java.sql.Date getSqlDate(String attributeName) {
        return getSqlDate(getIndex(attributeName));
	}
	
	public java.sql.Date getSqlDate(String attributeName, DateFormat dateFormat) {
        return getSqlDate(getIndex(attributeName), dateFormat);
    }

	public Timestamp getSqlTimestamp(int attributeIndex) {
        return getSqlTimestamp(attributeIndex, THREAD_LOCAL_DATE_FORMAT.get());
	}

	/**
	 * Timestamp is tested before Date because Timestamp extends Date; a plain Date becomes a
	 * Timestamp with the same milliseconds, and text the format cannot parse yields null.
	 */
	public Timestamp getSqlTimestamp(int attributeIndex, DateFormat dateFormat) {
        Object attribute = getObject(attributeIndex);
        Timestamp value = null;
		if (attribute instanceof Timestamp) value = (Timestamp)attribute;
		else if (attribute instanceof Date) value = new Timestamp(((Date)attribute).getTime());
		else {
            String s = attribute == null ? null : attribute.toString();
            if (s != null) {
                try {
                    value = new Timestamp(dateFormat.parse(s.trim()).getTime());
                }
                catch(ParseException pe) { // Purposefully Ignored
                }
            }
		}
		return value;
	}
	
	public Timestamp getSqlTimestamp(String attributeName) {
        return getSqlTimestamp(getIndex(attributeName));
	}
	
	public Timestamp getSqlTimestamp(String attributeName, DateFormat dateFormat) {
        return getSqlTimestamp(getIndex(attributeName), dateFormat);
	}
		
	/**
	 * A non-strict read past the end returns null rather than throwing, so a short row reads as if
	 * its trailing positions held null.
	 */
	@Override
	public Object getObject(int attributeIndex) {
        rangeCheck(attributeIndex);
        return attributeIndex < attributes.size() ? attributes.get(attributeIndex) : null;
	}
	
	@Override
	public Object getObject(String attributeName) {
        return getObject(getIndex(attributeName));
    }

    /**
     * Null and values already assignable to clazz are returned unchanged; anything else goes
     * through the matching typed getter, so Integer 5 asked as String gives "5" and "42" asked as
     * Integer.class gives 42.
     */
    public Object getObject(int attributeIndex,Class<?> clazz) {
        Object value = getObject(attributeIndex);
        if(value!=null && !clazz.isAssignableFrom(value.getClass())) {
            try {
                if (clazz == String.class) value = value.toString();
                else if (clazz == Integer.TYPE || clazz == Integer.class)
                    value = getInt(attributeIndex);
                else if (clazz == Long.TYPE || clazz == Long.class)
                    value = getLong(attributeIndex);
                else if (clazz == Boolean.TYPE || clazz == Boolean.class)
                    value = getBoolean(attributeIndex);
                else if (clazz == Double.TYPE || clazz == Double.class)
                    value = getDouble(attributeIndex);
                else if (clazz == Date.class)
                    value = getDate(attributeIndex);
                else if (clazz == Float.TYPE || clazz == Float.class)
                    value = getFloat(attributeIndex);
                else if (clazz == Short.TYPE || clazz == Short.class)
                    value = getShort(attributeIndex);
                else if (clazz == Byte.TYPE || clazz == Byte.class)
                    value = getByte(attributeIndex);
                else if (clazz == java.sql.Date.class)
                    value = getSqlDate(attributeIndex);
                else if (clazz == Timestamp.class)
                    value = getSqlTimestamp(attributeIndex);
                else
                    throw new ClassCastException();
            } catch (RuntimeException failure) {
                // Conversion failures, including the ClassCastException for a target type with no
                // branch and NumberFormatException from the numeric getters, surface as
                // IllegalArgumentException with the original failure as cause.
                IllegalArgumentException iae = new IllegalArgumentException();
                iae.initCause(failure);
                throw iae;
            }
        }
        return value;
    }

    public Object getObject(String attributeName,Class<?> clazz) {
        return getObject(getIndex(attributeName), clazz);
    }

    /**
     * The transformer receives the raw value, null included, and its result is returned unchanged.
     */
    public Object getObject(int attributeIndex,Transformer transformer) {
        Object input = getObject(attributeIndex);
        return transformer.transform(input);
    }

    public Object getObject(String attributeName,Transformer transformer) {
        return getObject(getIndex(attributeName), transformer);
    }

    /**
     * Returns true for any position rangeCheck accepts, even one holding null or, when not strict,
     * one past the end; a rejected position throws instead of returning false.
     */
    @Override
    public boolean containsObject(int attributeIndex) {
        rangeCheck(attributeIndex);
        return true;
    }

	@Override
    public boolean containsObject(String attributeName) { return containsObject(getIndex(attributeName)); }

	@Override
	public int size() {
        return attributes.size();
    }

	@Override
	public Iterator<Object> iterator() {
        return attributes.iterator();
    }
	
	@Override
	public String dump() {
        return dump(new StringBuilder());
	}

    /**
     * Wraps every value in single quotes, with null as empty text, so [1, null, "a"] becomes
     * '1','','a'; it appends to the caller's builder, which lets toString put a prefix in front.
     */
    public String dump(StringBuilder buf) {
        for(Object o : attributes) buf.append('\'').append(o == null ? "" : o.toString()).append("',");
        // drop the trailing comma
        if (!attributes.isEmpty()) buf.setLength(buf.length() - 1);
        return buf.toString();
    }

	@Override
	public String toString() {
        // Keeps only the text after the last dot, giving for example "[SimpleDataObject] '1','a'".
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return dump(new StringBuilder().append('[').append(name).append("] "));
	}

    /**
     * Removes the values but keeps the metadata, index and strict flag, so the object can be
     * filled again from position 0.
     */
    public void clear() {
		attributes.clear();
	}

    protected void rangeCheck(int attributeIndex) {
        // Negative positions always fail, which is how an unknown name's -1 is reported; the upper
        // bound is checked only in strict mode.
        if (attributeIndex < 0 || (isStrict() && attributeIndex >= attributes.size()))
            throw new NoSuchElementException("Index: "+attributeIndex+", Size: "+attributes.size());
    }

    protected int getIndex(String attributeName)
    {
        int loc = -1;
        if (this.metaData != null) {
            if (this.index == null) {
                // A capacity of four times the attribute count plus one, for example 21 for five
                // attributes, keeps the map under its load factor so it does not rehash while
                // being filled.
                this.index = new HashMap<>((this.metaData.getAttributeCount() << 2) + 1);
                // Walks positions from last to first, so when two attributes share a name the
                // later put of the lower position wins; a name at positions 1 and 4 maps to 1.
                for(int i = this.metaData.getAttributeCount(); i-- > 0; ) {
                    this.index.put(this.metaData.getAttributeName(i), i);
                }
            }
            Object idx = this.index.get(attributeName);
            // A missing name leaves loc at -1.
            if(idx instanceof Number) loc = ((Number)idx).intValue();
        }
        return loc;
    }

    /**
     * super.clone copies the fields shallowly; the clone then gets its own empty list, so adding
     * to it never touches this object's values, while the metadata, the cached index map and the
     * strict flag stay the same.
     */
    @Override
    public Object cloneEmpty() {
        SimpleDataObject clone = null;
        try {
            clone = (SimpleDataObject)super.clone();
            clone.metaData = this.metaData;
            clone.index = this.index;
            clone.attributes = new ArrayList<Object>();
            clone.strict = this.strict;
        } catch(CloneNotSupportedException cnse) {} // Purposefully Ignored
        return clone;
    }

	/**
	 * Equal means the same values in the same order, equal metadata and the same strict flag; the
	 * instanceof test lets any SimpleDataObject subclass match.
	 */
	@Override
	public final boolean equals(Object o) {
		if(o == this) return true;
		if(o instanceof SimpleDataObject == false) return false;
		SimpleDataObject dao = (SimpleDataObject)o;
		Iterator<Object> e1 = iterator(), e2 = dao.iterator();
		while(e1.hasNext() && e2.hasNext()) {
			Object o1 = e1.next();
			Object o2 = e2.next();
			if(o1==null ? o2!=null : !o1.equals(o2)) return false;
		}
		// An element left over on either side means the lists differ in length.
		if(e1.hasNext() || e2.hasNext()) return false;
		DataObjectMetaData m1 = getMetaData(), m2 = dao.getMetaData();
		if(m1==null ? m2!=null : !m1.equals(m2)) return false;
		if(this.isStrict() != dao.isStrict()) return false;
		return true;
	}

	/**
	 * Hashes the values and metadata but not the strict flag, which stays consistent with equals
	 * because equal objects match on both.
	 */
	@Override
	public final int hashCode() { return Objects.hash(attributes,metaData); }
	
}
