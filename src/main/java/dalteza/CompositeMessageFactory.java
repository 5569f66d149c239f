/*
 * Sends each request to the first factory, in array order, that supports the type. supports is
 * true if any factory does, and create throws UnsupportedOperationException naming the type when
 * none does. An empty array supports nothing.
 */
package dalteza;

public final class CompositeMessageFactory implements MessageFactory {
    public MessageFactory[] factories;

    public CompositeMessageFactory(MessageFactory... factories) {
        this.factories = factories;
    }

    @Override
    public final boolean supports(Class<?> type) {
        for (MessageFactory factory : factories) {
            if (factory.supports(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Message create(Class<?> type) {
        for (MessageFactory factory : factories) {
            // When several factories support the same type, the earliest one in the array wins.
            if (factory.supports(type)) {
                return factory.create(type);
            }
        }
        String typeName = String.valueOf(type.getName());
        throw new UnsupportedOperationException(typeName.length() != 0 ? "No factory is available for message type: ".concat(typeName) : new String("No factory is available for message type: "));
    }
}
