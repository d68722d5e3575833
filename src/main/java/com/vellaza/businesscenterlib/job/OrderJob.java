package com.vellaza.businesscenterlib.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.utils.DimensionUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Common part of the order jobs. The job waits for the network; when it is added while offline
 * the subclass event is posted with status 504 ("saved offline") and the order is sent once the
 * network is back. A reply posts its HTTP code and order status. A failed call is not retried
 * and posts status 0.
 */
abstract class OrderJob extends Job {
    private final String authorization;

    OrderJob(String token, String mobileNumber) {
        super(new Params(1).requireNetwork());
        authorization = "Token token=" + token + ",mobile_number=" + mobileNumber;
    }

    /** The API call for this order, with the given Authorization header. */
    abstract Call<CreateOrderModel> createCall(String authorization);

    /** The event that reports the outcome to the screen. */
    abstract Object createEvent(int statusCode, OrderStatus orderStatus);

    @Override
    public void onAdded() {
        if (!DimensionUtils.isNetworkAvailable()) {
            EventBus.getDefault().post(createEvent(504, null));
        }
    }

    @Override
    public void onRun() throws Throwable {
        Response<CreateOrderModel> response = createCall(authorization).execute();
        CreateOrderModel body = response.body();
        EventBus.getDefault().post(createEvent(response.code(), body != null ? body.getOrderStatus() : null));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        if (throwable != null) {
            EventBus.getDefault().post(createEvent(0, null));
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
