/*
 * Holds one ARTICLES row: its _id value, the category reference, an article id and the article's
 * name and thumbnail text, all nullable so SQL NULLs pass through unchanged; Articles_Table_Dao is
 * what fills and stores it.
 */
package com.garnera.tables;

/**
 * Entity for the ARTICLES table.
 * Id is the article's position inside its category and starts again at 1 in every category, so
 * the table has no primary key: rows are found by Cat_ref_id and Article_id.
 */
public class Articles_Table {

    /**
     * Plain column value, not a database key: nothing writes a generated row id back here, so it
     * keeps whatever the caller or the cursor gave it.
     */
    private Long id;
    private Long catRefId;
    private Long articleId;
    private String articleName;
    private String articleThumb;

    public Articles_Table(Long id, Long catRefId, Long articleId, String articleName, String articleThumb) {
        this.id = id;
        this.catRefId = catRefId;
        this.articleId = articleId;
        this.articleName = articleName;
        this.articleThumb = articleThumb;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCatRefId() {
        return catRefId;
    }

    public void setCatRefId(Long catRefId) {
        this.catRefId = catRefId;
    }

    public Long getArticleId() {
        return articleId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    public String getArticleName() {
        return articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public String getArticleThumb() {
        return articleThumb;
    }

    public void setArticleThumb(String articleThumb) {
        this.articleThumb = articleThumb;
    }

}
