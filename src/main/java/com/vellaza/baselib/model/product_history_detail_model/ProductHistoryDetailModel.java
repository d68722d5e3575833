package com.vellaza.baselib.model.product_history_detail_model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the order detail calls: {"order": {...}}.
 */
public class ProductHistoryDetailModel {

    @SerializedName("order")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
