package dalteza;

/**
 * One recognized line of text, a part of a TextComponentGroup.
 */
public class TextPart {
    public String text;
}
