/*
 * Holds one CATALOG_PRODUCT_READ row made of three nullable ids, for catalog, sub-catalog and
 * product; Catalog_Product_Read_Table_Dao copies them to and from the table.
 */
package com.garnera.tables;

/**
 * Entity for the CATALOG_PRODUCT_READ table.
 * One row per product the user has opened; keyless (added in schema version 9).
 */
public class Catalog_Product_Read_Table {

    /**
     * Long wrappers let each id carry SQL NULL as null; the constructor takes them in column
     * order.
     */
    private Long catalogId;
    private Long subCatalogId;
    private Long productId;

    public Catalog_Product_Read_Table(Long catalogId, Long subCatalogId, Long productId) {
        this.catalogId = catalogId;
        this.subCatalogId = subCatalogId;
        this.productId = productId;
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

}
