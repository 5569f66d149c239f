package dalteza;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fields of a message kept by field number, in ascending order.
 */
public final class FieldArray implements Cloneable {
    public final ArrayList<Integer> fieldNumbers = new ArrayList<>();
    public final ArrayList<FieldData> fields = new ArrayList<>();

    public FieldData get(int fieldNumber) {
        int index = Collections.binarySearch(fieldNumbers, fieldNumber);
        return index < 0 ? null : fields.get(index);
    }

    public void put(int fieldNumber, FieldData field) {
        int index = Collections.binarySearch(fieldNumbers, fieldNumber);
        if (index >= 0) {
            fields.set(index, field);
        } else {
            fieldNumbers.add(-index - 1, fieldNumber);
            fields.add(-index - 1, field);
        }
    }

    public int size() {
        return fields.size();
    }

    public FieldData dataAt(int index) {
        return fields.get(index);
    }

    @Override
    public FieldArray clone() {
        FieldArray copy = new FieldArray();
        for (int i = 0; i < size(); i++) {
            copy.put(fieldNumbers.get(i), fields.get(i).clone());
        }
        return copy;
    }
}
