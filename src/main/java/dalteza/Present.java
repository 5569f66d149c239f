/*
 * Wraps a value in an Optional that always reports present and returns the value from get.
 * Equality and hash both delegate to the held value, so two Present wrappers are equal exactly
 * when their references are equal.
 */
package dalteza;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Present<T> extends Optional<T> {
    public final T reference;

    public Present(T reference) {
        this.reference = reference;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final T get() {
        return this.reference;
    }

    @Override
    public final boolean equals(@NullableDecl Object object) {
        if (object instanceof Present) {
            Present that = (Present) object;
            return this.reference.equals(that.reference);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return 1502476572 + this.reference.hashCode();
    }

    @Override
    public final String toString() {
        String referenceString = String.valueOf(this.reference);
        int length = referenceString.length();
        // The capacity adds 13 for the wrapper text, 12 for "Optional.of(" plus 1 for ")". A
        // reference that prints as "abc" gives 16.
        StringBuilder builder = new StringBuilder(length + 13);
        return builder.append("Optional.of(").append(referenceString).append(")").toString();
    }
}
