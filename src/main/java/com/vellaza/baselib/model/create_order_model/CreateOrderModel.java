package com.vellaza.baselib.model.create_order_model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of both create order calls: {"order_status": {...}}.
 */
public class CreateOrderModel {

    @SerializedName("order_status")
    private OrderStatus orderStatus;

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }
}
