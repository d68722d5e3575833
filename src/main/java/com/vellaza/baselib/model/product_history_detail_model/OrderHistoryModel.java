package com.vellaza.baselib.model.product_history_detail_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the order history call: {"orders": [...]}, newest first.
 */
public class OrderHistoryModel {

    @SerializedName("orders")
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
