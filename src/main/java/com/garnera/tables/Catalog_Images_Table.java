/*
 * Holds one CATALOG_IMAGES row: the id, two reference ids, an image URL and a caption;
 * Catalog_Images_Table_Dao reads and writes it and sets id after each insert.
 */
package com.garnera.tables;

/**
 * Entity for the CATALOG_IMAGES table.
 * Id is assigned by SQLite on insert.
 */
public class Catalog_Images_Table {

    /**
     * Null until the first insert; after it the DAO writes the new row id here, and getKey returns
     * this value as the entity's key.
     */
    private Long id;
    private Long proImgCatRefId;
    private Long productRefId;
    private String imageUrl;
    private String caption;

    /**
     * Arguments follow column order; passing null as id lets the database choose one on insert.
     */
    public Catalog_Images_Table(Long id, Long proImgCatRefId, Long productRefId, String imageUrl, String caption) {
        this.id = id;
        this.proImgCatRefId = proImgCatRefId;
        this.productRefId = productRefId;
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProImgCatRefId() {
        return proImgCatRefId;
    }

    public void setProImgCatRefId(Long proImgCatRefId) {
        this.proImgCatRefId = proImgCatRefId;
    }

    public Long getProductRefId() {
        return productRefId;
    }

    public void setProductRefId(Long productRefId) {
        this.productRefId = productRefId;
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

}
