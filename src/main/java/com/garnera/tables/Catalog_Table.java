/*
 * Carries one CATALOG row between Catalog_Table_Dao and the rest of the app. The DAO builds it
 * through the constructor when reading a cursor and reads the getters when binding statements.
 */
package com.garnera.tables;

/**
 * Entity for the CATALOG table.
 * Is_sub_catalog "n" means the catalog's products hang on it directly, with no sub-catalogs.
 */
public class Catalog_Table {

    /**
     * SQLite row id from _id. It is null until inserted; the DAO then sets it from the returned
     * row id.
     */
    private Long id;
    /**
     * The CATG_ID column value, kept separate from the local row id in id.
     */
    private Long catalogId;
    private String catalogName;
    private String catalogIcon;
    /**
     * Kept as text in IS_SUB_CATALOG rather than as a boolean, so checks against it are string
     * comparisons.
     */
    private String isSubCatalog;

    /**
     * Parameters follow the CATALOG column order, and any of them may be null.
     */
    public Catalog_Table(Long id, Long catalogId, String catalogName, String catalogIcon, String isSubCatalog) {
        this.id = id;
        this.catalogId = catalogId;
        this.catalogName = catalogName;
        this.catalogIcon = catalogIcon;
        this.isSubCatalog = isSubCatalog;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Long catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogIcon() {
        return catalogIcon;
    }

    public void setCatalogIcon(String catalogIcon) {
        this.catalogIcon = catalogIcon;
    }

    public String getIsSubCatalog() {
        return isSubCatalog;
    }

    public void setIsSubCatalog(String isSubCatalog) {
        this.isSubCatalog = isSubCatalog;
    }

}
