// Stand-in for the framework's element of a property form: its type (label, textfield, choice, checkbox, treecombo, button), name and value.
package com.adventnet.nms.util;

public class GUIElement {

    public String type;
    public String name;
    public String value;
    public String[] values;

    public GUIElement(String type, String text) {
        this.type = type;
        this.value = text;
    }

    public GUIElement(String name, String type, String value, boolean editableOnly, String mode) {
        this(name, type, value, editableOnly);
    }

    public GUIElement(String name, String type, String value, boolean editableOnly) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /** A tree combo: the tree's node IDs, the given one chosen. */
    public GUIElement(String name, String type, boolean editableOnly, String editable, String mode, String selected) {
        this(name, type, selected, editableOnly);
    }

    public GUIElement(String type, String text, boolean enabled) {
        this(type, text);
    }
}
