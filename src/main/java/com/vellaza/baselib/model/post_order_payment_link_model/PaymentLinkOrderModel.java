/*
 * Wraps one PaymentLinkOrder under the payment_link_order key for Gson to write as the request
 * body. Set the order before serializing, or the key is left out.
 */
package com.vellaza.baselib.model.post_order_payment_link_model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the payment link order call: {"payment_link_order": {...}}.
 */
public class PaymentLinkOrderModel {

    @SerializedName("payment_link_order")
    private PaymentLinkOrder paymentLinkOrder;

    public void setPaymentLinkOrder(PaymentLinkOrder paymentLinkOrder) {
        this.paymentLinkOrder = paymentLinkOrder;
    }
}
