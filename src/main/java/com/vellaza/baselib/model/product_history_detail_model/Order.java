package com.vellaza.baselib.model.product_history_detail_model;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;

import java.util.List;

/**
 * A placed order. created_at looks like "2026-12-16T23:05:00+0000"; comments is the text of a
 * JSON array of {"text", "date"} objects, or "" when there are none; order_type is "request"
 * or "payment". Payment link orders have no items.
 */
public class Order {

    @SerializedName("id")
    private int id;

    @SerializedName("display_id")
    private String displayId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("payment_status")
    private boolean paymentStatus;

    @SerializedName("status")
    private String status;

    @SerializedName("total_amount")
    private Float totalAmount;

    @SerializedName("comments")
    private String comments;

    @SerializedName("number_of_products")
    private int numberOfProducts;

    @SerializedName("order_type")
    private String orderType;

    @SerializedName("product_order_items")
    private List<ProductOrderItem> productOrderItems;

    public int getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean getPayment_status() {
        return paymentStatus;
    }

    public String getStatus() {
        return status;
    }

    public Float getTotal_amount() {
        return totalAmount;
    }

    public String getComments() {
        return comments;
    }

    public int getNumberOfProducts() {
        return numberOfProducts;
    }

    public String getOrderType() {
        return orderType;
    }

    public List<ProductOrderItem> getProductOrderItems() {
        return productOrderItems;
    }
}
