package generic.util.map;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/** A map which supports pattern matching in keys, using a small subset of
  * regular expressions:
  *
  * <nl>
  * <li><code>*</code> - matches any number (zero or greater) of characters.
  *
  * <li><code>+</code> - matches any number (one or greater) of characters.
  *
  * <li><code>**</code> - matches the <code>*</code> character.
  *
  * <li><code>++</code> - matches the <code>+</code> character.
  * </nl>
  *
  * <p>All other characters match themselves.
  *
  * <p>A key with no special characters passed to {@link #put} is treated as
  * a normal HashMap key, and {@link #get} time for such keys is not
  * appreciably impacted by the presence or absence of regex patterns already
  * in the Map.
  *
  * @see  RegexMap
  */
public class MatchMap extends AbstractMap
{
	/**
	 * The map which contains the token keys and values.
	 * Keys whose masked form contains "*" and/or "+" result in a
	 * RegexMap entry instead.
	 *
	 * We keep all non-matching entries in this.
	 */
	protected Map tokens = new HashMap();

	/**
	 * The map which contains the pattern values, keyed by the regular
	 * expression generated from each wildcarded key.
	 *
	 * @see RegexMap
	 */
	protected Map patterns = new RegexMap();

	/** Mask the key object so that Map ops work. */
	final static String maskKey( final Object key )
	{
		// A null key, or one whose toString() returns null, becomes the empty string, so pattern
		// lookups never see null.
		String str = key == null ? null : key.toString();
		if ( str == null )
			str = "";
		return str;
	} 

	/** Mask the value object so that Map ops work. */
	final static String maskValue( final Object value )
	{
		// Same rule as maskKey: null, or a null toString(), becomes the empty string.
		String str = value == null ? null : value.toString();
		if ( str == null )
			str = "";
		return str;
	} 

	// Instance methods
	// ================

	/** Returns the number of patterns plus the number of non-wildcarded
	  * tokens in the Map.
	  */
	public int size()
	{
		// put() stores each key in only one of the two maps, but a token and a pattern entry are
		// counted separately even if the pattern would match the token.
		return tokens.size() + patterns.size();
	}

	/** Removes all patterns and tokens. */
	public void clear()
	{
		tokens.clear();
		patterns.clear();
	}

	/** Determines whether the Map is empty.
	  * @return true if the Map is empty.
	  */
	public boolean isEmpty()
	{
		return tokens.isEmpty() && patterns.isEmpty();
	} 

	/** Determines whether the Map contains the specified
	  * <code>Object</code> key as a token, or whether the pattern map
	  * contains the masked (string) form of the key.
	  *
	  * @param key the key to search for in the Map.
	  * @return true if the key or an equivalent is in the Map.
	  */
	public boolean containsKey( final Object key )
	{
		// Tokens are checked with the raw key, patterns with its string form, so a non-String
		// token key must equal the stored object itself.
		return tokens.containsKey( key ) || patterns.containsKey( maskKey( key ) );
	} 

	/** Determines whether at least one element of the value Collection
	  * contains the element <code>value</code>.
	  *
	  * @param value the value to search for.
	  * @return true if containing the value.
	  */
	public boolean containsValue( final Object value )
	{
		return tokens.containsValue( value )
			|| patterns.containsValue( value );
	}

	/** Returns a <code>Collection</code> view of the values contained
	  * in this <code>Map</code>, token values first, then pattern values.
	  *
	  * @return a Collection view of the values contained in this
	  *		<code>Map</code>.
	  */
	public Collection values()
	{
		return new Values();
	} 

	/**
	 * A live view: size, contains and clear go straight to the enclosing map.
	 */
	private class Values extends AbstractCollection
	{
		public Iterator iterator()
		{
			return newValueIterator();
		} 

		public int size()
		{
			return MatchMap.this.size();
		} 

		public boolean contains( final Object o )
		{
			return containsValue( o );
		} 

		public void clear()
		{
			MatchMap.this.clear();
		} 
	}

	// View methods
	// ============

	/** Creates the iterator used by the values view. */
	protected Iterator newValueIterator()
	{
		return new ValueIterator();
	} 

	/** Returns a <code>Set</code> view of the mappings contained in
	  * this <code>Map</code>.  Entries for wildcarded keys carry the
	  * generated regular expression as their key.
	  *
	  * @return a set view of the mappings contained in this map.
	  * @see	  RegexMap
	  */
	public Set entrySet()
	{
		return new EntrySet();
	} 

	/**
	 * A live view: entries for wildcarded keys show the generated regex, not the key given to
	 * put().
	 */
	private class EntrySet extends AbstractSet
	{
		public Iterator iterator()
		{
			return newEntryIterator();
		} 

		public boolean contains( final Object o )
		{
			if ( !(o instanceof Map.Entry) )
				return false;
			final Map.Entry e = (Map.Entry)o;
			// For a pattern entry, e's key must be the generated regex to be found here.
			final Map.Entry candidate = getEntry(e.getKey());
			return e.equals(candidate);
		} 

		public boolean remove( final Object o )
		{
			return removeMapping( o ) != null;
		}

		public int size()
		{
			return MatchMap.this.size();
		} 

		public void clear()
		{
			MatchMap.this.clear();
		} 
	}

	/** Creates the iterator used by the entry set view. */
	protected Iterator newEntryIterator()
	{
		return new EntryIterator();
	} 

	// Operations
	// ==========

	static boolean eq( final Object x, final Object y )
	{
		// Null-tolerant equality: two nulls are equal, and a null x never calls equals().
		return x == y || (x != null && x.equals( y ));
	} 

	/**
	 * A linear scan over tokens, then patterns. Pattern entries are compared by their regex
	 * string, so no wildcard matching happens here.
	 */
	Map.Entry getEntry( final Object key )
	{
		final Iterator i = new EntryIterator();
		while ( i.hasNext() )
		{
			final Map.Entry e = (Map.Entry)i.next();
			if ( eq( key, e.getKey() ) )
				return e;
		}
		return null;
	} 

	/** Returns the value to which this map maps the specified key. Returns
	  * <code>null</code> if the map contains no mapping for this key. A return
	  * value of <code>null</code> does not <i>necessarily</i> indicate that the
	  * map contains no mapping for the key; it's also possible that the map
	  * explicitly maps the key to <code>null</code>. The <code>containsKey</code>
	  * operation may be used to distinguish these two cases.
	  *
	  * <p>Token keys are looked up first; otherwise the masked (string) form
	  * of the key is looked up in the pattern map.
	  *
	  * @return The value to which the specified key is
	  *	    mapped, or <code>null</code> if this map contains no mapping
	  *	    for the key.
	  */
	public Object get( final Object key )
	{
		// Tokens are checked first, so an exact token wins over any pattern with the same masked
		// form. containsKey is tested before get so a key mapped to null still returns here.
		if ( tokens.containsKey( key ) )
			return tokens.get( key );
		final String str = maskKey( key );
		if ( patterns.containsKey( str ) )
			return patterns.get( str );
		return null;
	}

	/** Removes the mapping (if this map provides a mapping for the specified
	  * key). This method will return the object to which the token (or
	  * pattern) key was mapped, or <code>null</code> if the map contains no
	  * mapping for this key.
	  *
	  * @return or null if the map contains no mapping for this key.
	  */
	public Object remove( final Object key )
	{
		// Same order as get(): the token is removed first, and the pattern map is only consulted
		// when no token exists.
		if ( tokens.containsKey( key ) )
			return tokens.remove( key );
		final String str = maskKey( key );
		if ( patterns.containsKey( str ) )
			return patterns.remove( str );
		return null;
	} 

	Map.Entry removeMapping( final Object o )
	{
		if ( !(o instanceof Map.Entry) )
			return null;
		final Map.Entry entry = (Map.Entry)o;
		final Iterator i = new EntryIterator();
		while ( i.hasNext() )
		{
			final Map.Entry candidate = (Map.Entry)i.next();
			// Both key and value must match. The iterator's remove() deletes the entry from
			// whichever map produced it.
			if ( entry.equals( candidate ) )
			{
				i.remove();
				return candidate;
			}
		}
		return null;
	} 

	/** Associates the specified value with the specified key in this Map.  If
	  * the Map previously contained a mapping for this key, the old value is
	  * replaced.
	  *
	  * <p>If the key is null or its string form contains neither
	  * <code>*</code> nor <code>+</code>, it is stored as a plain token.
	  * Otherwise it is converted into a regular expression using the
	  * pattern matching rules:
	  *
	  * <nl>
	  * <li><code>*</code> - matches any number (zero or greater) of characters.
	  * <li><code>+</code> - matches any number (one or greater) of characters.
	  * <li><code>**</code> - matches the <code>*</code> character.
	  * <li><code>++</code> - matches the <code>+</code> character.
	  * </nl>
	  * All other characters match themselves.
	  *
	  * @param key the key.
	  * @param value the value.
	  * @return previous value associated with specified key, or NULL if there
	  * was no mapping for key.
	  */
	public Object put( final Object key, final Object value )
	{
		String k = null;
		// A null key skips masking and is stored as a token. Non-null keys are stored as patterns
		// when they contain '*' or '+', even as an escaped pair like "**".
		if ( key != null && ((k = maskKey( key )).indexOf( '*' ) != -1
		|| k.indexOf( '+' ) != -1) )
		{
			// Wildcards get groups, so "a*b" is stored under "a(.*)b" and "a++b" under "a\+b".
			final String regex = Utilities.regexFor( k, true );
			return patterns.put( regex, value );
		}
		// A key without wildcards is stored as the original object, not its string form, so "1"
		// and Integer 1 are different tokens.
		return tokens.put( key, value );
	}


	/** Iterates over several iterators in sequence, remembering which one
	  * produced the last element so that remove() can be delegated.
	  */
	private static class IteratorConcatenator implements Iterator
	{
		final Iterator[] set;

		int offset;
		/**
		 * Index of the iterator that produced the last element, or -1 when remove() is not
		 * allowed.
		 */
		int lastOffset = -1;
		int length;

		IteratorConcatenator( final Iterator[] set )
		{
			this(set, 0, set.length);
		}

		IteratorConcatenator( final Iterator[] set, final int offset, final int length )
		{
			this.set = set;
			this.offset = offset;
			this.length = length;
			advance();
		}

		void advance()
		{
			// Skips exhausted iterators so that hasNext() only needs to test length.
			while ( length > 0 && !set[offset].hasNext() )
			{
				length--;
				offset++;
			}
		}

		public void remove()
		{
			if ( lastOffset == -1 )
				throw new IllegalStateException();
			// Uses lastOffset rather than offset, because advance() may already have moved past
			// the iterator that produced the element.
			set[lastOffset].remove();
			lastOffset = -1;
		}

		public boolean hasNext()
		{
			return length > 0;
		}

		public Object next()
		{
			if ( !hasNext() )
				throw new NoSuchElementException();
			// Records the source iterator before advancing, for a later remove().
			final Object next = set[lastOffset = offset].next();
			advance();
			return next;
		}
	}

	/** Iterates over the token entries followed by the pattern entries. */
	private abstract class RegexIterator implements Iterator
	{
		/**
		 * Both underlying iterators are created when this iterator is built, so tokens are always
		 * visited before patterns.
		 */
		final IteratorConcatenator entries = new IteratorConcatenator
			( new Iterator[] {
				tokens.entrySet().iterator(),
				patterns.entrySet().iterator()
			} );

		public void remove()
		{
			entries.remove();
		}

		public boolean hasNext()
		{
			return entries.hasNext();
		}

		Map.Entry nextEntry()
		{
			return (Map.Entry)entries.next();
		} 
	}

	// Iteration support
	// =================

	/** An Iterator over the entries (Map.Entry objects) in this Map.
	  */
	private class EntryIterator extends RegexIterator
	{
		public Object next()
		{
			return nextEntry();
		}
	}

	/** An Iterator over the values in this Map. */
	private class ValueIterator extends RegexIterator
	{
		public Object next()
		{
			return nextEntry().getValue();
		}
	}
}
