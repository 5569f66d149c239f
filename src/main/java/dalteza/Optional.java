package dalteza;

/** The optional reference that Present extends: whether one is held, and the reference itself. */
public abstract class Optional<T> {
    public abstract boolean isPresent();

    public abstract T get();
}
