/*
 * Queues a product order as an OrderJob. createCall posts the PostOrderModel through the API
 * service with the Authorization header that OrderJob builds. createEvent wraps each outcome,
 * including the offline 504 and the failure 0, in a CategoriesOrderEvent.
 */
package com.vellaza.businesscenterlib.job;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.businesscenterlib.event.CategoriesOrderEvent;

import retrofit2.Call;

/**
 * Sends a product order and reports the outcome as a CategoriesOrderEvent.
 */
public class CreateOrderRequest extends OrderJob {
    /**
     * Held until the job runs, which may be after the network comes back.
     */
    private final PostOrderModel postOrderModel;

    public CreateOrderRequest(String token, String mobileNumber, PostOrderModel postOrderModel) {
        super(token, mobileNumber);
        this.postOrderModel = postOrderModel;
    }

    @Override
    Call<CreateOrderModel> createCall(String authorization) {
        return ApiProvider.getApiService().createOrder(authorization, postOrderModel);
    }

    @Override
    Object createEvent(int statusCode, OrderStatus orderStatus) {
        return new CategoriesOrderEvent(statusCode, orderStatus);
    }
}
