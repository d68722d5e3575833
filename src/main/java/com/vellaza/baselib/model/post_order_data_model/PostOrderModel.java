/*
 * Wraps a ProductOrder under the product_order key, the body that createOrder sends; Gson leaves
 * the key out while it is unset.
 */
package com.vellaza.baselib.model.post_order_data_model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the create order call: {"product_order": {...}}.
 */
public class PostOrderModel {

    @SerializedName("product_order")
    private ProductOrder productOrder;

    public void setProductOrder(ProductOrder productOrder) {
        this.productOrder = productOrder;
    }
}
