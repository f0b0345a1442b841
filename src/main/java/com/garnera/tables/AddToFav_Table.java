/*
 * Mutable row object whose three fields follow the column order 0 to 2 of AddToFav_Table_Dao. The
 * DAO builds it from a cursor and reads it when binding a statement.
 */
package com.garnera.tables;

/**
 * Entity for the ADD_TO_FAV table.
 * One row per favourite product, keyed by the product id.
 */
public class AddToFav_Table {

    /**
     * Boxed so that a null id can be inserted and get its value from SQLite; the DAO then writes
     * the new row id back into this field.
     */
    private Long productId;
    private String productImage;
    private String productName;

    public AddToFav_Table(Long productId, String productImage, String productName) {
        this.productId = productId;
        this.productImage = productImage;
        this.productName = productName;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

}
