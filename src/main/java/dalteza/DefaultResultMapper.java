/*
 * Maps a ProtoMessage to a new mutable instance through its dynamicMethod hook.
 */
package dalteza;

public final class DefaultResultMapper implements ObjectFunction {
    @Override
    public final Object apply(Object obj) {
        return ((ProtoMessage) obj).dynamicMethod(ProtoMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
    }
}
