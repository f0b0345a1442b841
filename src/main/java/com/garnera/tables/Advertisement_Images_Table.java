/*
 * Mutable row object for one advertisement image: key, thumbnail URL, type and type description,
 * in the column order 0 to 3 used by the DAO and the constructor. Every field is boxed or a
 * string, so a NULL column reads back as null.
 */
package com.garnera.tables;

/**
 * Entity for the ADVERTISEMENT_IMAGES table.
 * Id is a plain INTEGER PRIMARY KEY (no AUTOINCREMENT): after deleteAll the next inserts are
 * numbered from 1 again, which the screens rely on when they step through the ads by Id.
 * Type_desc holds the value the ad's type names (a link, data or "none").
 */
public class Advertisement_Images_Table {

    /**
     * Null until inserted; Advertisement_Images_Table_Dao then sets it from the row id that SQLite
     * assigned.
     */
    private Long id;
    private String thumbnailImageUrl;
    private String type;
    private String typeDesc;

    public Advertisement_Images_Table(Long id, String thumbnailImageUrl, String type, String typeDesc) {
        this.id = id;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.type = type;
        this.typeDesc = typeDesc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

}
