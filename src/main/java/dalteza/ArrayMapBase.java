/*
 * Presents an index-based key/value store as Map-style views: a key set, a value collection and an
 * entry set, each created on first request and cached. Subclasses supply rows through indexOfKey,
 * indexOfValue, getColumnValue, setValueAt, removeAt, put, clear2 and size2. In these views column
 * 0 of a row holds the key and column 1 the value. The views read and remove rows directly through
 * those methods. Some bulk key-set operations instead act on the map returned by toMap(). The
 * static helpers hold set logic shared by the views.
 */
package dalteza;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class ArrayMapBase<K, V> {
	
	/**
	 * Stops at the first key the map lacks; an empty collection gives true.
	 */
	public static <K,V> boolean containsAllKeys(Map<K, V> map, Collection<?> arr) {
		for(Object obj : arr)
			if(!map.containsKey(obj))
				return false;
		return true;
	}

	/**
	 * Change is detected by comparing the size before and after, so keys already absent do not
	 * count. Example: map {a, b} with keys [b, z] goes from size 2 to 1 and returns true.
	 */
	public static <K,V> boolean removeAllKeys(Map<K, V> map, Collection<?> arr) {
		int oldSize = map.size();
		for(Object k : arr)
			map.remove(k);
		int newSize = map.size();
		return oldSize != newSize;
	}

	/**
	 * Removal goes through the key-set iterator, the supported way to drop entries during a walk
	 * of a Map's key set.
	 */
	public static <K,V> boolean  retainAllKeys(Map<K, V> map, Collection<?> itemsToKeep) {
		int oldSize = map.size();
		Iterator<K> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			K key = (K) iterator.next();
			if (!itemsToKeep.contains(key)) {
				iterator.remove();
			}
		}
		int newSize = map.size();
		return oldSize != newSize;
	}

	/**
	 * Same size plus containsAll means equal. As in AbstractSet.equals, a NullPointerException or
	 * ClassCastException from containsAll is read as not equal. Example: {a, b} against {a, c}
	 * passes the size check (2 == 2) but fails containsAll.
	 */
	public static <T> boolean setEquals(Set<T> thisSet, Object other) {
		if (thisSet == other)
			return true;
		if (other instanceof Set) {
			try {
				Set<?> otherSet = (Set<?>) other;
				return thisSet.size() == otherSet.size() && thisSet.containsAll(otherSet);
			}
			catch (NullPointerException ignored) {
				return false;
			}
			catch (ClassCastException ignored) {
				return false;
			}
		}
		return false;
	}
	/**
	 * Cached key set view.
	 */
	public ArrayMapBase<K, V>.KeySet keySet;
	
	public ArrayMapBase<K, V>.EntrySet entrySet;
	
    public ArrayMapBase<K, V>.ValueCollection values;
    
	public ArrayMapBase() {
	}

	public abstract int indexOfKey(Object key);

	public abstract Object getColumnValue(int i, int j);

	public abstract V setValueAt(int i, V value);

	public abstract void clear2();

	public abstract void removeAt(int i);

	public abstract void put(K key, V value);

	public abstract int indexOfValue(Object v);

	public abstract int size2();
	
	public abstract Map<K, V> toMap();

    /**
     * Each view is built once and stored in its public field, so repeated calls return the same
     * view object.
     */
    public Set<Map.Entry<K, V>> entrySet() {
        Set<Map.Entry<K, V>> ret = entrySet;
        return (ret != null ? ret : (entrySet = new EntrySet()));
    }
    
    public Set<K> keySet() {
        Set<K> ks = keySet;
        return (ks != null ? ks : (keySet = new KeySet()));
    }

    public Collection<V> values() {
        Collection<V> vals = values;
        return (vals != null ? vals : (values = new ValueCollection()));
    }
    
	/**
	 * Walks rows 0 to size-1 and reads one column: 0 for keys, 1 for values. The size is captured
	 * when the iterator is made.
	 */
	public final class ColumnIterator<T> implements Iterator<T> {
		public int cursor;
		public int size;

		public final int column;
		
		/**
		 * Becomes true after next and false after remove. This blocks a remove before the first
		 * next and two removes in a row.
		 */
		public boolean canRemove = false;
		public ColumnIterator(int q) {
			cursor = 0;
			column = q;
			size = size2();
		}

		@Override
		public boolean hasNext() {
			return cursor < size;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T next() {
			if (!hasNext())
				throw new NoSuchElementException();
			T result = (T) getColumnValue(cursor, column);
			cursor++;
			canRemove = true;
			return result;
		}

		/**
		 * Steps the cursor back and shrinks the size, so the next call reads the same index again.
		 * That index holds the following row when removeAt closes the gap. Example: size 3, next
		 * returns row 0 with cursor 1; remove sets cursor 0 and size 2, then next reads row 0
		 * again.
		 */
		@Override
		public void remove() {
			if(!canRemove)
				throw new IllegalStateException();
			int index = --cursor;
			size--;
			canRemove = false;
			removeAt(index);
		}
	}

	/**
	 * Adding is unsupported. Lookups and single removals go through indexOfKey and removeAt on
	 * this store.
	 */
	public final class KeySet implements Set<K> {

		@Override
		public boolean add(K e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(Collection<? extends K> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() {
			ArrayMapBase.this.clear2();
		}

		@Override
		public boolean contains(Object e) {
			return indexOfKey(e) >= 0;
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			// Bulk checks and removals run against toMap(), so whether they change this store
			// depends on the map the subclass returns.
			return ArrayMapBase.containsAllKeys(toMap(), c);
		}

		@Override
		public boolean isEmpty() {
			return size() == 0;
		}

		@Override
		public Iterator<K> iterator() {
			return new ColumnIterator<K>(0);
		}

		@Override
		public boolean remove(Object key) {
			int index = indexOfKey(key);
			if (index >= 0) {
				ArrayMapBase.this.removeAt(index);
				return true;
			}
			return false;
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			return ArrayMapBase.removeAllKeys(toMap(), c);
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			return ArrayMapBase.retainAllKeys(toMap(), c);
		}

		@Override
		public int size() {
			return ArrayMapBase.this.size2();
		}

		@Override
		public Object[] toArray() {
			return ArrayMapBase.this.toObjectArray(0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T[] toArray(T[] array) {
			return ArrayMapBase.this.copyToArray(array, 0);
		}

		/**
		 * Sums the key hashes, with null counting as 0. This matches the Set hashCode contract and
		 * does not depend on row order.
		 */
		@Override
		public int hashCode() {
			int h = 0;
			K key;
			for (int i = size2() - 1; i >= 0; i--) {
				key = (K) getColumnValue(i, 0);
				h += key == null ? 0 : key.hashCode();
			}
			return h;
		}
		
		@Override
		public boolean equals(Object other) {
			return setEquals(this, other);
		}
	}
	
	/**
	 * Copies column q of every row, in row order, into a new array of exactly size2() slots.
	 */
	public Object[] toObjectArray(int q) {
		int size = size2();
		Object[] r = new Object[size];
		for (int i = 0; i < size; i++) {
			r[i] = getColumnValue(i, q);
		}
		return r;
	}

	/**
	 * Follows the Collection.toArray(T[]) contract. Too short an array is replaced by a new one of
	 * the same component type, and a longer one gets null just after the last element. Example:
	 * length 5 with 3 rows sets a[3] to null and leaves a[4] as it was.
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] copyToArray(T[] a, int q) {
		int size = size2();
		if (a.length < size) {
			@SuppressWarnings("unchecked")
			T[] newA =
					(T[]) Array.newInstance(
							a.getClass().getComponentType(), size);
			a = newA;
		}
		for (int i = 0; i < size; i++) {
			a[i] = (T)getColumnValue(i, q);
		}
		if (a.length > size)
			a[size] = null;
		return a;
	}
	
	/**
	 * Returns a Collection view of the values contained in this map.
	 */
	public final class ValueCollection implements Collection<V> {
		/**
		 * {@inheritDoc}
		 * <p>This implementation returns <tt>size() == 0</tt>.
		 */
		public boolean isEmpty() {
			return size2() == 0;
		}

		/**
		 * Found through indexOfValue, so only the first matching row matters.
		 */
		public boolean contains(Object v) {
			return indexOfValue(v) >= 0;
		}

		public Iterator<V> iterator() {
			return new ColumnIterator<V>(1);
		}

		public Object[] toArray() {
			return ArrayMapBase.this.toObjectArray(1);
		}

		@SuppressWarnings("unchecked")
		public <T> T[] toArray(T[] a) {
			return ArrayMapBase.this.copyToArray(a, 1);
		}
		
		@Override
		public boolean add(V e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(Collection<? extends V> c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void clear() {
			ArrayMapBase.this.clear2();
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			for (Object o : c) {
				if (!contains(o))
					return false;
			}
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean remove(Object o) {
			int index = indexOfValue(o);
			if(index >= 0) {
				removeAt(index);
				return true;
			}
			return false;
		}

		/**
		 * After removeAt(i), both i and the bound step back so the same index is tested again.
		 * Example: values [x, x, y] with c = {x} removes index 0 twice and keeps y.
		 */
		@Override
		public boolean removeAll(Collection<?> c) {
			int thisSize = size2();
			boolean updated = false;
			for(int i = 0; i < thisSize; i++) {
				if(c.contains(getColumnValue(i, 1))) {
					removeAt(i);
					i--;
					thisSize--;
					updated = true;
				}
			}
			return updated;
		}

		/**
		 * Mirrors removeAll with the test inverted. Every row whose value is not in c is removed,
		 * and the index is re-tested after each removal.
		 */
		@Override
		public boolean retainAll(Collection<?> c) {
			int thisSize = size2();
			boolean updated = false;
			for(int i = 0; i < thisSize; i++) {
				if(!c.contains(getColumnValue(i, 1))) {
					removeAt(i);
					i--;
					thisSize--;
					updated = true;
				}
			}
			return updated;
		}

		@Override
		public int size() {
			return size2();
		}
	}
	
	/**
	 * A single object serves as both the iterator and the Map.Entry it hands out. Each next moves
	 * current forward and returns this, so an entry reflects whichever row the iterator is on now.
	 * The entry methods throw whenever canRemove is false: before the first next and after a
	 * remove.
	 */
	public final class EntryIterator implements Iterator, Map.Entry<K,V>
	{
		public boolean canRemove = false;
		/**
		 * Fixed when the iterator is made. Only remove lowers it, so rows added during the walk
		 * are not visited.
		 */
		public int last = size2() - 1;
		public int current = -1;
		
		/**
		* same contract of Map.Entry
		**/
		@Override
		public boolean equals(Object o)
		{
			if (!canRemove)
				throw new IllegalStateException("This container does not support retaining Map.Entry objects");
			if (!(o instanceof Map.Entry<?,?>))
				return false;
			Map.Entry<?, ?> other = (Map.Entry<?, ?>) o;
			return java.util.Objects.equals(other.getKey(), getKey())  && java.util.Objects.equals(other.getValue(), getValue());
		}

		@SuppressWarnings("unchecked")
		@Override
		public K getKey()
		{
			if (!canRemove)
				throw new IllegalStateException("This container does not support retaining Map.Entry objects");
			return (K) getColumnValue(current, 0);
		}

		@SuppressWarnings("unchecked")
		@Override
		public V getValue()
		{
			if (!canRemove)
				throw new IllegalStateException("This container does not support retaining Map.Entry objects");
			return (V) getColumnValue(current, 1);
		}
	
		@Override
		public boolean hasNext() {
			return current < last;
		}
	
	    @Override
	    public int hashCode()
	    {
	    	// Follows the Map.Entry contract: the XOR of the key and value hashes, with null
	    	// counting as 0.
	    	if (!canRemove)
	    		throw new IllegalStateException("This container does not support retaining Map.Entry objects");
	    	Object key = getColumnValue(current, 0);
	    	Object value = getColumnValue(current, 1);
	    	return (key == null   ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
	    }
	    
	    public Map.Entry<K,V> nextEntry()
	    {
	    	if (!hasNext())
				throw new NoSuchElementException();
			current++;
			canRemove = true;
			return this;
		}
	    
		@Override
		public Object next()
		{
			return nextEntry();
		}

		@Override
		public void remove()
		{
			// current and last both step back after removeAt, so the next step lands on the same
			// index again. Example: last 2, current 0; remove sets current -1 and last 1, and
			// nextEntry reads row 0.
			if(!canRemove)
				throw new IllegalStateException();
			ArrayMapBase.this.removeAt(current);
			current--;
			last--;
			canRemove = false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public V setValue(V value)
		{
			if (!canRemove)
				throw new IllegalStateException("This container does not support retaining Map.Entry objects");
			// Writes through to the current row and returns whatever setValueAt returns.
			return (V)ArrayMapBase.this.setValueAt(current, value);
		}

	    public String toString()
	    {
	        return getKey() + "=" + getValue();
	    }
	}
	
	/**
	 * Only adding, lookup, clearing and iteration work. add, remove, removeAll, retainAll and both
	 * toArray methods throw UnsupportedOperationException.
	 */
	public final class EntrySet implements Set<Map.Entry<K,V>> {

		EntrySet()
		{
			
		}

		@Override
		public boolean add(java.util.Map.Entry<K, V> e) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The result compares sizes, so an entry that only replaces the value of an existing key
		 * reports false. Example: {a=1} plus [a=2] stays at size 1.
		 */
		@SuppressWarnings("unchecked")
        public boolean addAll(Collection  rawCollection) {
			int oldSize = size2();
			Collection<Map.Entry<K, V>> c = rawCollection;
			for (Map.Entry<K, V> e : c) {
				put(e.getKey(), e.getValue());
			}
			int newSize = size2();
			return newSize != oldSize;
		}

		@Override
		public void clear() {
			ArrayMapBase.this.clear2();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean contains(Object o) {
			// Looks up the entry's key, then compares values with Objects.equals, so a null value
			// matches a stored null.
			if (!(o instanceof Map.Entry)) {
				return false;
			}
			Map.Entry<K, V> e = (Map.Entry<K, V>) o;
			int index = indexOfKey(e.getKey());
			if(index < 0)
				return false;
			V v = (V)getColumnValue(index, 1); 
			return java.util.Objects.equals(v, e.getValue());
		}

		@Override
		public boolean containsAll(Collection rawCollection) {
			Collection<?> c = rawCollection;
			for (Object obj : c) {
				if (!contains(obj))
					return false;
			}
			return true;
		}
		
		@Override
		public boolean equals(Object other) {
			return setEquals(this, other);
		}

		/**
		 * Sums key-hash XOR value-hash for each row, the same total Map.hashCode defines.
		 */
		@Override
		public int hashCode() {
			int h = 0;
			K key;
			for (int i = size2() -1; i >= 0; i--) {
				key = (K)getColumnValue(i, 0);
				Object value = getColumnValue(i, 1);
				h +=
						(key == null ? 0 : key.hashCode()) ^
						(value == null ? 0 : value.hashCode());
			}
			return h;
		}

		@Override
		public boolean isEmpty() {
			return size2() == 0;
		}

		@Override
		public Iterator<java.util.Map.Entry<K, V>> iterator() {
			return new EntryIterator();
		}

		@Override
		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean removeAll(Collection c) {
			throw new UnsupportedOperationException();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean retainAll(Collection c) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int size() {
			return ArrayMapBase.this.size2();
		}

		@Override
		public Object[] toArray() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object[] toArray(Object[] a) {
			throw new UnsupportedOperationException();
		}
	}
}
