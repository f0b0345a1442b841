/*
 * Mutable holder for one CATEGORIES row. Categories_Table_Dao fills it through the constructor
 * when reading and reads it through the getters when binding statements.
 */
package com.garnera.tables;

/**
 * Entity for the CATEGORIES table.
 * Id is the category's position (1..n) in the last sync; Cat_id is the server's category id.
 */
public class Categories_Table {

    /**
     * Stored in _id, the SQLite row id and the entity key.
     */
    private Long id;
    /**
     * Stored in CAT_ID, separate from the row id.
     */
    private Long catId;
    private String categoryName;
    private String catIcon;

    /**
     * Arguments follow the CATEGORIES column order, and any of them may be null.
     */
    public Categories_Table(Long id, Long catId, String categoryName, String catIcon) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.catIcon = catIcon;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCatId() {
        return catId;
    }

    public void setCatId(Long catId) {
        this.catId = catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCatIcon() {
        return catIcon;
    }

    public void setCatIcon(String catIcon) {
        this.catIcon = catIcon;
    }

}
