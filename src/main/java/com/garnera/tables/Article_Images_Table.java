/*
 * Mutable row object for one article image: key, catRefId, articleRefId, full image URL, caption
 * and thumbnail URL, in the DAO's column order 0 to 5. Boxed and string fields let a NULL column
 * read back as null.
 */
package com.garnera.tables;

/**
 * Entity for the ARTICLE_IMAGES table.
 * Id is assigned by SQLite on insert.
 */
public class Article_Images_Table {

    /**
     * Null until inserted; the DAO then copies the row id that SQLite assigned into this field.
     */
    private Long id;
    /**
     * catRefId and articleRefId are plain INTEGER columns with no foreign-key constraint, so the
     * table never checks that what they refer to exists.
     */
    private Long catRefId;
    private Long articleRefId;
    private String imageUrl;
    private String caption;
    private String thumbnailUrl;

    public Article_Images_Table(Long id, Long catRefId, Long articleRefId, String imageUrl, String caption, String thumbnailUrl) {
        this.id = id;
        this.catRefId = catRefId;
        this.articleRefId = articleRefId;
        this.imageUrl = imageUrl;
        this.caption = caption;
        this.thumbnailUrl = thumbnailUrl;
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

    public Long getArticleRefId() {
        return articleRefId;
    }

    public void setArticleRefId(Long articleRefId) {
        this.articleRefId = articleRefId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
