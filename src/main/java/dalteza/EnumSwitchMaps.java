/*
 * Maps each ValueKind and CollectionKind ordinal to a case number from 1 to 3. Any constant not
 * listed keeps 0. Each entry is set in its own try block, so one missing constant does not stop
 * the others.
 */
package dalteza;

/**
 * Ordinal lookup tables for switches over {@link ValueKind} and {@link CollectionKind}.
 */
public final class EnumSwitchMaps {
    /**
     * Sized by values().length, so every ordinal has a slot.
     */
    public static final int[] VALUE_KIND_MAP = new int[ValueKind.values().length];
    public static final int[] COLLECTION_KIND_MAP;

    // constants missing at runtime are skipped
    static {
        try {
            VALUE_KIND_MAP[ValueKind.BYTE_STRING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            VALUE_KIND_MAP[ValueKind.MESSAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            VALUE_KIND_MAP[ValueKind.STRING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        COLLECTION_KIND_MAP = new int[CollectionKind.values().length];
        try {
            COLLECTION_KIND_MAP[CollectionKind.MAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            COLLECTION_KIND_MAP[CollectionKind.VECTOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            COLLECTION_KIND_MAP[CollectionKind.SCALAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
