/*
 * Holds one CATALOG_DETAILS row: a catalog reference, a product id, the product description and a
 * second description text; Catalog_Details_Table_Dao copies these four nullable fields to and from
 * the table.
 */
package com.garnera.tables;

/**
 * Entity for the CATALOG_DETAILS table.
 * Keyless: rows are found by Catg_ref_id and Product_id, or searched through Product_desc_search.
 */
public class Catalog_Details_Table {

    private Long catalogRefId;
    private Long productId;
    private String productDesc;
    /**
     * Kept in its own column beside productDesc; nothing here derives one from the other, so
     * whoever builds the entity must set both.
     */
    private String productDescSearch;

    /**
     * Arguments follow the table's column order.
     */
    public Catalog_Details_Table(Long catalogRefId, Long productId, String productDesc, String productDescSearch) {
        this.catalogRefId = catalogRefId;
        this.productId = productId;
        this.productDesc = productDesc;
        this.productDescSearch = productDescSearch;
    }

    public Long getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(Long catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDescSearch() {
        return productDescSearch;
    }

    public void setProductDescSearch(String productDescSearch) {
        this.productDescSearch = productDescSearch;
    }

}
