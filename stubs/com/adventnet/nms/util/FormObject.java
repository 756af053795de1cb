// Stand-in for the framework's property of a user form (DataFormCustomizer): its name, choices, whether it may be edited and its value.
package com.adventnet.nms.util;

import java.util.Vector;

public class FormObject {

    private String name;
    private Vector choices;
    private boolean editable;
    private Object value;

    public FormObject(String name, Vector choices, boolean editable, Object value) {
        this.name = name;
        this.choices = choices;
        this.editable = editable;
        this.value = value;
    }

    public String getPropertyName() {
        return name;
    }

    public Object getCurrentValue() {
        return value;
    }
}
