/*
 * Handles list fields that are reached by raw offset through MemoryAccess. makeImmutable freezes
 * the list in a field. mutableListAt makes sure the field holds a writable list with room to grow,
 * writing any replacement back into the field. mergeLists uses that to append another message's
 * list at the same offset.
 */
package dalteza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper methods to manipulate lists.
 * */
public final class ListSchema extends Schema2
{
  /**
   * Compared through isAssignableFrom to spot lists that are already wrapped by
   * Collections.unmodifiableList.
   */
  public static final Class<?> unmodifiableListClass = 
		  Collections.unmodifiableList(Collections.emptyList()).getClass();

  public ListSchema()
  {
	  super(null);
  }

  /**
   * Obtains the list from the object field at the given offset.
   *
   * @param list the object
   * @param offset the offset of the field
   * @return the list
   */
  @SuppressWarnings("unchecked")
  public static <E> List<E> getList(Object list, long offset)
  {
    return (List<E>) MemoryAccess.getObject(list, offset);
  }

  @Override
  public final void makeImmutable(Object message, long offset)
  {
    // ProtoLists are replaced by their unmodifiable view and plain lists are wrapped. A Mutable
    // IndexedList keeps its place in the field and is only trimmed when it is not locked.
    List<?> list = getList(message, offset);
    List<?> immutable;
    if (list instanceof ProtoList) {
      immutable = ((ProtoList) list).getUnmodifiableView();
    } else if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
      // Lists from Collections.unmodifiableList are already immutable.
      return;
    } else if (list instanceof Mutable && list instanceof IndexedList) {
      // These lists are made immutable in place.
    	IndexedList pl = (IndexedList) list;
    	if(!pl.isLocked()) {
    		pl.trim();
    	}
      return;      
    } else {
      // Lists ArrayList, LinkedList are not immutable.
      immutable = Collections.unmodifiableList(list);
    }
    MemoryAccess.putObject(message, offset, immutable);
  }

  /**
   * Empty lists are replaced with a fresh list of the requested capacity, of a kind matching the
   * old one. Unmodifiable and ArrayLike lists are copied with extra room, and locked IndexedLists
   * are sliced. Example: an unmodifiable list of 3 items with requiredCapacity 2 becomes an
   * ArrayList of capacity 5 holding those 3 items.
   */
  @SuppressWarnings("unchecked")
  public static <L> List<L> mutableListAt(Object message, long offset, int requiredCapacity)
  {
    List list = getList(message, offset);

    if (list.isEmpty()) {
      if (list instanceof ProtoList) {
        list = new ProtoArrayList(requiredCapacity);
      } else if (list instanceof Mutable && list instanceof IndexedList) {
        list = ((IndexedList) list).sliceFrom(requiredCapacity);
      } else {
        list = new ArrayList<L>(requiredCapacity);
      }
      MemoryAccess.putObject(message, offset, list);
      return list;
    }

    if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
      // Copy into a mutable list with room for the additional elements.
      ArrayList<L> mutableCopy = new ArrayList<L>(list.size() + requiredCapacity);
      mutableCopy.addAll(list);
      list = mutableCopy;
      MemoryAccess.putObject(message, offset, list);
      return list;
    }
    
    if(list instanceof ArrayLike) {
    	ProtoArrayList mutableCopy = new ProtoArrayList(list.size() + requiredCapacity);
    	mutableCopy.addAll((ArrayLike) list);
    	list = mutableCopy;
    	MemoryAccess.putObject(message, offset, list);
    	return list;
    }

    if (list instanceof Mutable && list instanceof IndexedList) {
    	IndexedList pl = (IndexedList) list;
    	if(pl.isLocked()) {
    		list = pl.sliceFrom(list.size() + requiredCapacity);
			MemoryAccess.putObject(message, offset, list);
    	}
    	return list;
    }

    return list;
  }

  /**
   * Sizes are read after mutableListAt, which may already have stored a new list. When this
   * message's list is empty, the field ends up holding the other message's list object itself.
   * When the other list is empty, this message keeps its possibly copied list.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final <E> void mergeLists(Object msg, Object otherMsg, long offset)
  {
    List<E> other = getList(otherMsg, offset);
    List<E> mine = mutableListAt(msg, offset, other.size());

    int size = mine.size();
    int otherSize = other.size();
    if (size > 0 && otherSize > 0) {
      mine.addAll(other);
    }

    List<?> merged = size > 0 ? mine : other;
    MemoryAccess.putObject(msg, offset, merged);
  }
}
