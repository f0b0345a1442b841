/*
 * Holds one COMMENT row, pairing an article id with a comment id, and is read and written by
 * Comment_Table_Dao.
 */
package com.garnera.tables;

/**
 * Entity for the COMMENT table.
 * One row per article, keyed by the article id: the last comment id seen for it.
 */
public class Comment_Table {

    /**
     * Key of the row, stored in ARTICLE_ID, which is also the SQLite row id.
     */
    private Long articleId;
    private Long lastCommentId;

    public Comment_Table(Long articleId, Long lastCommentId) {
        this.articleId = articleId;
        this.lastCommentId = lastCommentId;
    }

    public Long getArticleId() {
        return articleId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    public Long getLastCommentId() {
        return lastCommentId;
    }

    public void setLastCommentId(Long lastCommentId) {
        this.lastCommentId = lastCommentId;
    }

}
