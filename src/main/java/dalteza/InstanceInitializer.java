/*
 * Supplies the shared AesEncryption to LazyKt.lazy. Each call to invoke builds a new instance, and
 * the lazy wrapper calls it only on the first read.
 */
package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class InstanceInitializer extends Lambda<AesEncryption> implements Function0<AesEncryption> {
    public static final InstanceInitializer INSTANCE = new InstanceInitializer();

    @Override
    @NotNull
    public final AesEncryption invoke() {
        return new AesEncryption((DefaultConstructorMarker)null);
    }

    public InstanceInitializer() {
        // Arity 0, matching the no-argument invoke of Function0.
        super(0);
    }
}
