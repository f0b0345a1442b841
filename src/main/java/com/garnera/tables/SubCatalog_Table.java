/*
 * A mutable holder for one SUB_CATALOG row whose fields are all boxed and so may be null.
 * SubCatalog_Table_Dao fills it through the constructor or the setters when it reads a cursor, and
 * reads it back through the getters when it binds an insert or update.
 */
package com.garnera.tables;

/**
 * Entity for the SUB_CATALOG table.
 * Catg_id is the parent catalog's server id; Id runs on across all catalogs of one sync.
 */
public class SubCatalog_Table {

    /**
     * The row key. It is null until the entity is inserted without one;
     * SubCatalog_Table_Dao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private Long catalogId;
    private Long subCatalogId;
    private String name;
    private String icon;

    public SubCatalog_Table(Long id, Long catalogId, Long subCatalogId, String name, String icon) {
        this.id = id;
        this.catalogId = catalogId;
        this.subCatalogId = subCatalogId;
        this.name = name;
        this.icon = icon;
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

    public Long getSubCatalogId() {
        return subCatalogId;
    }

    public void setSubCatalogId(Long subCatalogId) {
        this.subCatalogId = subCatalogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
