/*
 * Passed through storage from the category grid to the articles screen. The id is a primitive
 * long, unlike ArticleLink's Long, so it is never null.
 */
package com.garnera.model;

/**
 * The category to open in the category articles screen: its id and name. Neither can change
 * after construction.
 */
public class CategoryLink{

    private String categoryName = null;

    private long categoryId;

    public CategoryLink(final long categoryId, final String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() { return categoryName; }

}
