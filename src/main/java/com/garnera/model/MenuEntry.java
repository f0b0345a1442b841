/*
 * Immutable after construction: of the five constructor arguments, only the second and third (type
 * and title) are kept, and they are read back through the two getters.
 */
package com.garnera.model;

/**
 * One entry of the menu resource. The menu is built from its text and content type codes, such as
 * ARTICLES or CTLG; avatar, command and description are not used.
 */
public class MenuEntry {

    private String type;

    private String title;

    public MenuEntry(final String avatar, final String type, final String title, final String command, final String description) {
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
