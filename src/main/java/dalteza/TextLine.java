package dalteza;

import java.util.List;

/**
 * Recognized text: its value and the smaller pieces it is made of (TextComponentGroup: a block
 * of lines).
 */
public interface TextLine {
    String getValue();

    List<? extends TextLine> getComponents();
}
