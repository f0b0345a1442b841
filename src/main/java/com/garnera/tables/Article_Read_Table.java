/*
 * Holds one ARTICLE_READ row as a plain object; Article_Read_Table_Dao fills it from cursors and
 * binds its two fields into statements.
 */
package com.garnera.tables;

/**
 * Entity for the ARTICLE_READ table.
 * One row per article read; keyless, because article ids repeat across categories.
 */
public class Article_Read_Table {

    /**
     * Both ids are Long rather than long so that a SQL NULL column can arrive here as null.
     */
    private Long categoryId;
    private Long readArticleId;

    public Article_Read_Table(Long categoryId, Long readArticleId) {
        this.categoryId = categoryId;
        this.readArticleId = readArticleId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getReadArticleId() {
        return readArticleId;
    }

    public void setReadArticleId(Long readArticleId) {
        this.readArticleId = readArticleId;
    }

}
