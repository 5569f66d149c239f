/*
 * Gives property references value semantics: two instances are equal when owner, name, signature
 * and bound receiver all match. Any other SuspendResult is compared through compute(), and
 * toString prefers the text of the object compute() returns.
 */
package dalteza;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractProperty extends ReferenceBase implements SuspendResult {

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof AbstractProperty) {
			AbstractProperty other = (AbstractProperty) obj;
			return getOwner().equals(other.getOwner())
					&& getName().equals(other.getName())
					&& getSignature().equals(other.getSignature())
					&& Intrinsics.areEqual(getBoundReceiver(), other.getBoundReceiver());
		}
		// A SuspendResult that is not an AbstractProperty decides equality itself, by comparing
		// its own equals against the object compute() returns.
		if (obj instanceof SuspendResult) {
			return obj.equals(compute());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The bound receiver is left out, which still agrees with equals: equal properties share
		// owner, name and signature, so they hash alike.
		return (getOwner().hashCode() * 31 + getName().hashCode()) * 31 + getSignature().hashCode();
	}

	@Override
	public String toString() {
		SuspendableBase reflected = compute();
		if (reflected != this) {
			return reflected.toString();
		}
		return "property " + getName() + " (Kotlin reflection is not available)";
	}

	@Override
	public SuspendResult getReflected() {
		return (SuspendResult) super.getReflected();
	}
}
