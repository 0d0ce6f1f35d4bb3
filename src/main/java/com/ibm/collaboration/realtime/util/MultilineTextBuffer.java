package com.ibm.collaboration.realtime.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lines of text, each with a context map of its own, joined into one multi-line text (a tray
 * icon's tool tip). Lines keep the order they were appended in.
 */
public class MultilineTextBuffer {

	/**
	 * lines and contexts are parallel lists: index i of one belongs to index i of the other, so
	 * every add and remove touches both.
	 */
	private final ArrayList lines = new ArrayList();

	private final ArrayList contexts = new ArrayList();

	/**
	 * Appends a line with its context. A null line, or a line the buffer already holds, is not
	 * added.
	 * 
	 * @return whether the line was added
	 */
	public boolean appendText(String item, HashMap<String, Object> context) {
		// Duplicates are found with equals, so an equal string is a duplicate even if it is a
		// different object.
		if (item == null || lines.contains(item)) {
			return false;
		}
		lines.add(item);
		contexts.add(context);
		return true;
	}

	/**
	 * Removes the line equal to item, if there is one.
	 */
	public void removeText(String item) {
		int index = lines.indexOf(item);
		if (index >= 0) {
			lines.remove(index);
			contexts.remove(index);
		}
	}

	/**
	 * Removes every line appended with this very context object (not with an equal copy).
	 */
	public void removeTextWithContext(HashMap<String, Object> context) {
		// Runs backwards so that removing at i does not shift entries still to be checked.
		for (int i = contexts.size() - 1; i >= 0; i--) {
			if (contexts.get(i) == context) {
				lines.remove(i);
				contexts.remove(i);
			}
		}
	}

	public int getNumberOfLines() {
		return lines.size();
	}

	public String getTextAt(int index) {
		return (String) lines.get(index);
	}

	public Object getContextAt(int index) {
		return contexts.get(index);
	}

	/**
	 * @return the lines joined with line breaks, empty when there is none
	 */
	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				text.append('\n');
			}
			text.append(lines.get(i));
		}
		return text.toString();
	}
}
