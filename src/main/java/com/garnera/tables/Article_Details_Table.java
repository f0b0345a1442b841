/*
 * Mutable row object holding eight values in the column order 0 to 7 used by
 * Article_Details_Table_Dao. Every field is a boxed number or a string, so a NULL column stays
 * null instead of becoming 0, and callers must check before unboxing. No field serves as the
 * entity's key.
 */
package com.garnera.tables;

/**
 * Entity for the ARTICLE_DETAILS table.
 * Keyless: rows are found by Cat_ref_id and Article_id. Date holds the unix time as text.
 */
public class Article_Details_Table {

    /**
     * catRefId and articleId are ordinary columns with no uniqueness rule, so nothing stops two
     * rows carrying the same pair.
     */
    private Long catRefId;
    private Long articleId;
    private String description;
    private String date;
    private Long lastCommentId;
    /**
     * phoneEnquiry and mailEnquiry are stored in INTEGER columns, while commentsEnabled is kept as
     * text in a TEXT column.
     */
    private Integer phoneEnquiry;
    private String commentsEnabled;
    private Integer mailEnquiry;

    /**
     * The DAO passes cursor columns to this constructor positionally, so the argument order must
     * match the column order 0 to 7.
     */
    public Article_Details_Table(Long catRefId, Long articleId, String description, String date, Long lastCommentId, Integer phoneEnquiry, String commentsEnabled, Integer mailEnquiry) {
        this.catRefId = catRefId;
        this.articleId = articleId;
        this.description = description;
        this.date = date;
        this.lastCommentId = lastCommentId;
        this.phoneEnquiry = phoneEnquiry;
        this.commentsEnabled = commentsEnabled;
        this.mailEnquiry = mailEnquiry;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getLastCommentId() {
        return lastCommentId;
    }

    public void setLastCommentId(Long lastCommentId) {
        this.lastCommentId = lastCommentId;
    }

    public Integer getPhoneEnquiry() {
        return phoneEnquiry;
    }

    public void setPhoneEnquiry(Integer phoneEnquiry) {
        this.phoneEnquiry = phoneEnquiry;
    }

    public String getCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(String commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public Integer getMailEnquiry() {
        return mailEnquiry;
    }

    public void setMailEnquiry(Integer mailEnquiry) {
        this.mailEnquiry = mailEnquiry;
    }

}
