package dalteza;

import java.util.ArrayList;

/**
 * A growable list of strings.
 */
public class ProtoArrayList extends ArrayList<String> {

    public ProtoArrayList(int capacity) {
        super(capacity);
    }
}
