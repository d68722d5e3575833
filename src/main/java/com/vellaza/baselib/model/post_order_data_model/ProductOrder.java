/*
 * Collects an order for the createOrder body through setters only; Gson reads the fields when the
 * request is built.
 */
package com.vellaza.baselib.model.post_order_data_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order of products: the chosen items with the user's comment, billing address and
 * order type ("request" or "payment").
 */
public class ProductOrder {

    @SerializedName("appuser_comment")
    private String appuserComment;

    @SerializedName("billing_address")
    private String billingAddress;

    @SerializedName("order_type")
    private String orderType;

    /**
     * Each item is written with all its fields, including the colour and size ids. Under Gson's
     * default settings, any field left null is left out of the JSON.
     */
    @SerializedName("product_order_items")
    private List<ProductOrderItem> productOrderItems;

    public void setAppuserComment(String appuserComment) {
        this.appuserComment = appuserComment;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setProductOrderItems(List<ProductOrderItem> productOrderItems) {
        this.productOrderItems = productOrderItems;
    }
}
