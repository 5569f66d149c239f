/*
 * Wraps a registration as a Command: execute hands the stored callback to the receiver's register
 * method, so the registration only happens when whoever holds the command runs it.
 */
package dalteza;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ReceiverRegistrar implements Command {
    public final RegistrationReceiver receiver;
    public final Function0<UnitObject> afterRegistration;

    public ReceiverRegistrar(@NotNull RegistrationReceiver receiver, @NotNull Function0<UnitObject> afterRegistration) {
        Intrinsics.checkParameterIsNotNull(receiver, "reciever");
        Intrinsics.checkParameterIsNotNull(afterRegistration, "afterRegisteration");
        this.receiver = receiver;
        this.afterRegistration = afterRegistration;
    }

    @Override
    public void execute() {
        receiver.register(afterRegistration);
    }
}
