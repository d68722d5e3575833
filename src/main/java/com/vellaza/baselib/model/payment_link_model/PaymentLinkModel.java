/*
 * Wraps the payment links response for Gson; the list is null when the JSON has no payment_links
 * key.
 */
package com.vellaza.baselib.model.payment_link_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the payment links call: {"payment_links": [...]}.
 */
public class PaymentLinkModel {

    @SerializedName("payment_links")
    private List<PaymentLink> paymentLinks;

    public List<PaymentLink> getPaymentLinks() {
        return paymentLinks;
    }
}
