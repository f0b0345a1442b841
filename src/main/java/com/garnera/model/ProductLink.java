/*
 * An immutable carrier that is built once and read only through getters. It keeps the catalog
 * reference, product id, name and image exactly as passed.
 */
package com.garnera.model;

/**
 * The product handed to the product details screen: the catalog (or sub-catalog) it belongs to,
 * and its id, name and image. The catalog name is not kept.
 */
public class ProductLink {

    private long catalogRefId;

    private long productId;

    private String productName;

    private String productImage;

    public ProductLink(final long catalogRefId, final String catalogName, final Long productId, final String productName, final String productImage) {
        this.catalogRefId = catalogRefId;
        // productId arrives as a Long and is unboxed into a primitive long here, so a null id
        // throws NullPointerException at construction.
        this.productId = productId;
        this.productName = productName;
        this.productImage = productImage;
    }

    public long getCatalogRefId() {
        return catalogRefId;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }
}
