package dalteza;

import java.util.List;

/**
 * A list of strings that hands out a read-only view of itself.
 */
public interface ProtoList extends List<String> {
    List<String> getUnmodifiableView();
}
