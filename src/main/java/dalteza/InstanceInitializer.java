package dalteza;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

public final class InstanceInitializer extends Lambda<AesEncryption> implements NoArgFunction<AesEncryption> {
    public static final InstanceInitializer INSTANCE = new InstanceInitializer();

    @Override
    @NotNull
    public final AesEncryption invoke() {
        return new AesEncryption((DefaultConstructorMarker)null);
    }

    public InstanceInitializer() {
        super(0);
    }
}
