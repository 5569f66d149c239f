/*
 * Joins the text parts held in a SparseArray into one block. The parts are copied in ascending key
 * order when the group is built. getValue joins their text with newlines. getComponents wraps each
 * part in a ComponentWrapper once and caches the list.
 */
package dalteza;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class TextComponentGroup implements TextLine {
	public TextComponentGroup(SparseArray<TextPart> componentParts) {
		parts = new TextPart[componentParts.size()];
		for(int i = 0; i < parts.length; i++)
			parts[i] = componentParts.valueAt(i);
	}
	public TextPart[] parts;
	
	@Override
	public String getValue() {
		// No parts gives an empty string; a single part gives its text with no newline.
		if(parts.length == 0)
			return "";
		StringBuilder buff = new StringBuilder(parts[0].text);
		for(int i = 1; i < parts.length; i++)
			buff.append("\n").append(parts[i].text);
		return buff.toString();
	}
	
	public List<ComponentWrapper> components;

	@Override
	public List<? extends TextLine> getComponents() {
		// With no parts a new empty list is returned on each call and nothing is cached.
		if(parts.length == 0)
			return new ArrayList<>(0);
		if(components == null) {
			components = new ArrayList<>(parts.length);
			for(TextPart part : parts)
				components.add(new ComponentWrapper(part));
		}
		return components;
	}
}
