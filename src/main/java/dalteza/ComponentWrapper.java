package dalteza;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextPart seen as a TextLine: its text, with no smaller pieces.
 */
public class ComponentWrapper implements TextLine {
    public final TextPart part;

    public ComponentWrapper(TextPart part) {
        this.part = part;
    }

    @Override
    public String getValue() {
        return part.text;
    }

    @Override
    public List<? extends TextLine> getComponents() {
        return new ArrayList<>(0);
    }
}
