package dalteza;

/**
 * Helpers for the nano message copies.
 */
public final class LockHolder {

    /**
     * Gives the clone its own copy of the original's extension fields.
     */
    public static void cloneFields(ExtendableMessage<?> original, ExtendableMessage<?> cloned) {
        if (original.extensions != null) {
            cloned.extensions = original.extensions.clone();
        }
    }
}
