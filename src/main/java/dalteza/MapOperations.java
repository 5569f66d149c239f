/*
 * Declares untyped operations on map-like values, such as reading one as a Map, copying, merging
 * two values and hashing by field number.
 */
package dalteza;

import java.util.Map;

/**
 * Operations on map values.
 */
public interface MapOperations {
  Map<?, ?> asMap(Object map);

  boolean containsKey(Object map);

  Object copyOf(Object map);

  Map<?, ?> toMapView(Object map);

  Schema<?, ?> toMetadata(Object message);

  Object unwrap(Object obj);

  int computeHash(int fieldNumber, Object object, Object southV);

  Object mergeValues(Object object, Object newObject);
}
