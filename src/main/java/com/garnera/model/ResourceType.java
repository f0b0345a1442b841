/*
 * Immutable holder of three strings set once by the constructor; nothing checks them, so any of
 * id, name or image may be null.
 */
package com.garnera.model;

/**
 * A bookable resource type: its id, name and icon URL.
 */
public class ResourceType {

    private String id;

    private String name;

    private String image;

    public ResourceType(final String id, final String name, final String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
