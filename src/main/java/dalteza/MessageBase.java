package dalteza;

/**
 * An exception whose text is its message.
 */
public class MessageBase extends Exception {

    public MessageBase(String msg) {
        super(msg);
    }

    public String getText() {
        return getMessage();
    }
}
