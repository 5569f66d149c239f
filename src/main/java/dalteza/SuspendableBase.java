package dalteza;

/** A callable that a reference reflects (ReferenceBase.compute). */
public interface SuspendableBase {
}
