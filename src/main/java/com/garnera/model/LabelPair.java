package com.garnera.model;

/**
 * A label and value for display, carrying a tag.
 */
public class LabelPair {

    private String label;

    private String value;

    private String tag;

    public LabelPair(final String tag,final String label,final String value) {
        this.label = label;
        this.value = value;
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
