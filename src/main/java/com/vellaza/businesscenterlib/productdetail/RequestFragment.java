/*
 * Sets up a vertical order list, then on each resume asks the order-history API for this tab's
 * order type and switches between the list and the empty text according to the reply. Subclasses
 * choose the order type by overriding getOrderType; PaymentFragment returns "payment".
 * onCreateView reads the arguments, so screenType and paymentLinkId stay fixed for the life of the
 * view. The same two values go to the API call and to the adapter.
 */
package com.vellaza.businesscenterlib.productdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.product_history_detail_model.Order;
import com.vellaza.baselib.model.product_history_detail_model.OrderHistoryModel;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.ProductHistoryListAdapter;
import com.vellaza.businesscenterlib.utils.ViewUtils;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's "request" orders of the product list (SCREEN_TYPE "products") or of one payment link
 * (SCREEN_TYPE "payment_link" with PAYMENT_LINK_ID), loaded on every resume. An empty list, an
 * error reply or a failed call shows the nothing-to-show text; a 401 also signs the user out.
 */
public class RequestFragment extends Fragment {
    private RecyclerView orderList;
    private ApplicationTextView emptyText;
    /**
     * Null when the fragment has no arguments; it is then passed to the API call as null.
     */
    private String screenType;
    /**
     * Stays 0 when there are no arguments or no PAYMENT_LINK_ID entry.
     */
    private int paymentLinkId;

    /** The order_type this tab lists. */
    protected String getOrderType() {
        // The value is read again on every load, so an override takes effect on the next request.
        return "request";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        Bundle args = getArguments();
        if (args != null) {
            screenType = args.getString("SCREEN_TYPE");
            paymentLinkId = args.getInt("PAYMENT_LINK_ID", 0);
        }
        orderList = (RecyclerView) view.findViewById(R.id.rvOrderList);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        emptyText = (ApplicationTextView) view.findViewById(R.id.txtOrderListEmpty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refreshes the list each time the fragment comes
        // back to the foreground.
        loadOrders();
    }

    private void loadOrders() {
        SessionManager session = new SessionManager(getActivity());
        // For example, token "abc" and mobile "123" give "Token token=abc,mobile_number=123".
        String authorization = "Token token=" + session.getToken() + ",mobile_number=" + session.getMobileNumber();
        // Retrofit's enqueue runs the request in the background and delivers the callback later on
        // the Android main thread, where the views can be touched.
        ApiProvider.getApiService().getOrderHistory(authorization, getString(R.string.app_id), screenType, paymentLinkId, getOrderType())
                .enqueue(new Callback<OrderHistoryModel>() {
                    @Override
                    public void onResponse(Call<OrderHistoryModel> call, Response<OrderHistoryModel> response) {
                        // A 2xx reply hands its order list straight to showOrders, which treats a
                        // null list and an empty one alike.
                        if (response.isSuccessful()) {
                            showOrders(response.body().getOrders());
                        } else {
                            // Any other status first clears the screen to the empty text; a 401
                            // also triggers the host's sign-out, but only when the host is a
                            // BaseActivity.
                            showOrders(null);
                            if (response.code() == 401 && getActivity() instanceof BaseActivity) {
                                ((BaseActivity) getActivity()).handleUnauthorized();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderHistoryModel> call, Throwable t) {
                        // A network or parsing failure ends like an error reply, without the
                        // sign-out step.
                        showOrders(null);
                    }
                });
    }

    private void showOrders(List<Order> orders) {
        if (orders == null || orders.isEmpty()) {
            // Dropping the adapter ensures rows from an earlier load are not left behind the empty
            // text.
            orderList.setAdapter(null);
            ViewUtils.hide(orderList);
            ViewUtils.show(emptyText);
        } else {
            ViewUtils.hide(emptyText);
            ViewUtils.show(orderList);
            // Each load builds a fresh adapter with the same screen type and link id used for the
            // request.
            orderList.setAdapter(new ProductHistoryListAdapter(getActivity(), orders, screenType, paymentLinkId));
        }
    }
}
