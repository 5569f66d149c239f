/*
 * Passes its message to MessageBase; getText returns the inherited text unchanged.
 */
package dalteza;

public class MessageException extends MessageBase {

    public MessageException(String msg) {
        super(msg);
    }

    @Override
    public String getText() {
        return super.getText();
    }
}
