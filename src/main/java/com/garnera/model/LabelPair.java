package com.garnera.model;

/**
 * A bookable resource for display: its id and name, carrying the name of its category.
 */
public class LabelPair {

    private String id;

    private String name;

    private String categoryName;

    public LabelPair(final String categoryName,final String id,final String name) {
        this.id = id;
        this.name = name;
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
