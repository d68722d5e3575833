package com.vellaza.businesscenterlib.event;

import com.vellaza.baselib.model.payment_link_model.PaymentLink;

import java.util.List;

/**
 * Result of loading the payment links: the links (null unless the call succeeded) and the HTTP
 * status, 0 when the call failed without one.
 */
public class PaymentLinkListEvent {
    private final List<PaymentLink> paymentLinks;
    private final int statusCode;

    public PaymentLinkListEvent(List<PaymentLink> paymentLinks, int statusCode) {
        this.paymentLinks = paymentLinks;
        this.statusCode = statusCode;
    }

    public List<PaymentLink> getPaymentLinks() {
        return paymentLinks;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
