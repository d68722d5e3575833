/*
 * Queues an order against one payment link as an OrderJob. createCall sends linkId and the
 * PaymentLinkOrderModel to createPaymentLinkOrder with the Authorization header from OrderJob.
 * createEvent turns each outcome into a PaymentLinkOrderEvent, which is a separate type from the
 * product-order CategoriesOrderEvent.
 */
package com.vellaza.businesscenterlib.job;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.businesscenterlib.event.PaymentLinkOrderEvent;

import retrofit2.Call;

/**
 * Sends an order for one payment link and reports the outcome as a PaymentLinkOrderEvent.
 */
public class PaymentLinkOrderRequest extends OrderJob {
    /**
     * Passed with the body on every call, which ties the order to this link.
     */
    private final int linkId;
    private final PaymentLinkOrderModel paymentLinkOrderModel;

    public PaymentLinkOrderRequest(String token, String mobileNumber, int linkId, PaymentLinkOrderModel paymentLinkOrderModel) {
        super(token, mobileNumber);
        this.linkId = linkId;
        this.paymentLinkOrderModel = paymentLinkOrderModel;
    }

    @Override
    Call<CreateOrderModel> createCall(String authorization) {
        return ApiProvider.getApiService().createPaymentLinkOrder(authorization, linkId, paymentLinkOrderModel);
    }

    @Override
    Object createEvent(int statusCode, OrderStatus orderStatus) {
        return new PaymentLinkOrderEvent(statusCode, orderStatus);
    }
}
