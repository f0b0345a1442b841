/*
 * Carries the ids and titles of an article and its category between screens. The values are set
 * once in the constructor and have no setters. The ids are Long, so they may be null.
 */
package com.garnera.model;

/**
 * The article to open in the article details screen, with the category it belongs to.
 */
public class ArticleLink {

    private Long categoryId;

    private String categoryTitle;

    private Long articleId;

    private String articleTitle;

    public ArticleLink(final Long categoryId, final String categoryTitle, final Long articleId, final String articleTitle) {
        this.categoryId = categoryId;
        this.categoryTitle = categoryTitle;
        this.articleId = articleId;
        this.articleTitle = articleTitle;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public Long getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }
}
