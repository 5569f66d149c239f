package dalteza;

import java.util.List;

/**
 * A read-only list of strings.
 */
public interface ArrayLike extends List<String> {
}
