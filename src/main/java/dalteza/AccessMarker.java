package dalteza;

/** Marks the SnapshotCallback constructor that takes one; it carries nothing. */
public final class AccessMarker {
}
