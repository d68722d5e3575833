package com.vellaza.baselib.model.post_order_payment_link_model;

import com.google.gson.annotations.SerializedName;

/**
 * An order for a payment link: the user's comment, billing address, order type
 * ("request" or "payment") and the link's price.
 */
public class PaymentLinkOrder {

    @SerializedName("appuser_comment")
    private String appuserComment;

    @SerializedName("billing_address")
    private String billingAddress;

    @SerializedName("order_type")
    private String orderType;

    @SerializedName("selling_price")
    private Float sellingPrice;

    public void setAppuser_comment(String appuserComment) {
        this.appuserComment = appuserComment;
    }

    public void setBilling_address(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setOrder_type(String orderType) {
        this.orderType = orderType;
    }

    public void setSelling_price(Float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }
}
