/*
 * Holds one CATALOG_PRODUCT row as a mutable object. Catalog_Product_Table_Dao builds it from
 * cursor columns through the constructor and reads it back through the getters when it binds
 * insert and update statements.
 */
package com.garnera.tables;

/**
 * Entity for the CATALOG_PRODUCT table.
 * Subcatg_pro_ref_id is -1 for products that hang directly on their catalog.
 */
public class Catalog_Product_Table {

    /**
     * Maps to _id, the SQLite row id. It is null until the first insert; the DAO then writes the
     * assigned row id back through setId.
     */
    private Long id;
    private Long catalogId;
    /**
     * Stored in SUBCATG_PRO_REF_ID next to catalogId in CATG_PRO_REF_ID; the two together place
     * the product under a catalog.
     */
    private Long subCatalogId;
    private Long productId;
    private String productName;
    private String productImage;

    /**
     * Arguments follow the table's column order, which is the order readEntity passes cursor
     * values in. Any argument may be null.
     */
    public Catalog_Product_Table(Long id, Long catalogId, Long subCatalogId, Long productId, String productName, String productImage) {
        this.id = id;
        this.catalogId = catalogId;
        this.subCatalogId = subCatalogId;
        this.productId = productId;
        this.productName = productName;
        this.productImage = productImage;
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

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

}
