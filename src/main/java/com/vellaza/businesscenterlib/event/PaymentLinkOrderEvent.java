package com.vellaza.businesscenterlib.event;

import com.vellaza.baselib.model.create_order_model.OrderStatus;

/**
 * Result of a PaymentLinkOrderRequest: the HTTP status (504 while offline, 0 after a network
 * failure) and the created order's status, or null when there is none.
 */
public class PaymentLinkOrderEvent {
    private final int statusCode;
    private final OrderStatus orderStatus;

    public PaymentLinkOrderEvent(int statusCode, OrderStatus orderStatus) {
        this.statusCode = statusCode;
        this.orderStatus = orderStatus;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }
}
