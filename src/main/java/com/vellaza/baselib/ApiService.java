/*
 * Declares the back end endpoints for Retrofit. ApiProvider creates the one implementation, and
 * each method hands back a Call for the caller to enqueue or execute. Path and query annotations
 * fill the relative url from the arguments, and the Authorization header is passed through as
 * given. Request bodies and responses go through the Gson converter, so the models' SerializedName
 * keys are the JSON field names. The relative paths have no leading slash, so they are added to
 * the path of base_url rather than replacing it.
 */
package com.vellaza.baselib;

import com.vellaza.baselib.model.category_list_model.CategoryListModel;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.payment_link_model.PaymentLinkModel;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.model.product_history_detail_model.OrderHistoryModel;
import com.vellaza.baselib.model.product_history_detail_model.ProductHistoryDetailModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Back end calls. The first argument of each is the Authorization header
 * "Token token=&lt;token&gt;,mobile_number=&lt;mobile&gt;".
 */
public interface ApiService {

    @GET("api/apps/{app_id}/payment_links")
    Call<PaymentLinkModel> getPaymentLinks(@Header("Authorization") String auth, @Path("app_id") String appId);

    @GET("api/apps/{app_id}/product_categories")
    Call<CategoryListModel> getProductCategories(@Header("Authorization") String auth, @Path("app_id") String appId);

    /**
     * Gson writes the body as {"product_order": {...}}, the shape PostOrderModel declares.
     */
    @POST("api/orders")
    Call<CreateOrderModel> createOrder(@Header("Authorization") String auth, @Body PostOrderModel postOrderModel);

    @POST("api/payment_links/{id}/orders")
    Call<CreateOrderModel> createPaymentLinkOrder(@Header("Authorization") String auth, @Path("id") int linkId,
                                                  @Body PaymentLinkOrderModel paymentLinkOrderModel);

    @GET("api/apps/{app_id}/orders/{id}")
    Call<ProductHistoryDetailModel> getProductOrderDetail(@Header("Authorization") String auth, @Path("app_id") String appId,
                                                          @Path("id") int orderId);

    @GET("api/apps/{app_id}/payment_links/{link_id}/orders/{id}")
    Call<ProductHistoryDetailModel> getPaymentLinkOrderDetail(@Header("Authorization") String auth, @Path("app_id") String appId,
                                                              @Path("link_id") int linkId, @Path("id") int orderId);

    /**
     * payment_link_id is an int, so it is always sent; Retrofit leaves out a String query whose
     * value is null. For example, appId "5", screenType "list", id 7 and orderType "payment"
     * request api/apps/5/orders?screen_type=list&payment_link_id=7&order_type=payment.
     */
    @GET("api/apps/{app_id}/orders")
    Call<OrderHistoryModel> getOrderHistory(@Header("Authorization") String auth, @Path("app_id") String appId,
                                            @Query("screen_type") String screenType,
                                            @Query("payment_link_id") int paymentLinkId,
                                            @Query("order_type") String orderType);
}
