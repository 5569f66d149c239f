package dalteza;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Information about a reflected method call, including the
 * method being invoked and the arguments the method will be
 * invoked with.
 *
 * This is an immutable object.
 */
public final class ReflectedMethodInfo {
    public final Method method;
    public final List<?> arguments;

    /**
     * Sets up this info with the given values.
     *
     */
    public ReflectedMethodInfo(Method method, List<?> arguments) {
        this.method = method;
        // The caller's list is wrapped read-only, not copied; a null list throws.
        this.arguments = Collections.unmodifiableList(arguments);
    }

    @Override
    public String toString() {
        // Renders as declaringClass.method() followed by the argument list.
        return String.format("%s.%s() %s",
                method.getDeclaringClass().getName(),
                method.getName(),
                arguments);
    }
}
