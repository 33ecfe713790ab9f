package generic.util.map;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A read-only map in which every key maps to itself. Queries succeed, while mutation and view
 * methods throw.
 */
public class NOPMap implements Map
{
	/**
	 * definition of a eternal infinite NOPMap object.
	 */
	public static final Map INSTANCE = new NOPMap();

	public static Map getInstance()
	{ return INSTANCE; }

	private NOPMap() {}

	// Query Operations

	public int size() {
		// Reports the largest int to stand for an unbounded map.
		return Integer.MAX_VALUE;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * @return always true.
	 * @see java.util.Map#containsKey(Object)
	 */
	public boolean containsKey(Object key) {
		// Every key is present, even though containsValue() always reports false.
		return true;
	}

	public boolean containsValue(Object value) {
		return false;
	}

	/**
	 * @return the same <code>key</code> parameter object.
	 * @see java.util.Map#get(Object)
	 */
	public Object get(Object key) {
		// Identity mapping: a lookup of null returns null.
		return key;
	}

	// Modification Operations

	public Object put(Object key, Object value) {
		throw new UnsupportedOperationException("immutability violation");
	}

	/**
	 * @see java.util.Map#remove(Object)
	 */
	public Object remove(Object key) {
		throw new UnsupportedOperationException("immutability violation");
	}

	public void putAll(Map map) {
		throw new UnsupportedOperationException("immutability violation");
	}

	public void clear() {
		throw new UnsupportedOperationException("immutability violation");
	}

	// Views

    /**
	 * @throws UnsupportedOperationException always.
     * @see java.util.Map#keySet()
     */
    public Set keySet() {
		throw new UnsupportedOperationException("infinite set");
    }

    /**
	 * @throws UnsupportedOperationException always.
     * @see java.util.Map#values()
     */
    public Collection values() {
		throw new UnsupportedOperationException("infinite set");
    }

    /**
	 * @throws UnsupportedOperationException always.
     * @see java.util.Map#entrySet()
     */
    public Set entrySet() {
		throw new UnsupportedOperationException("infinite set");
    }
}
