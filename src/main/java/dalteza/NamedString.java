/*
 * Holds one unchangeable string; toString returns that same value, so a null value gives null.
 */
package dalteza;

/** Wraps a single string value. */
public class NamedString {
    public final String value;

    public NamedString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
