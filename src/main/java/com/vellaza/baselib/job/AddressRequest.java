package com.vellaza.baselib.job;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.vellaza.baselib.BaseApplication;
import com.vellaza.baselib.event.AddressEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reverse-geocodes a location in the job queue and posts the address as an AddressEvent.
 */
public class AddressRequest extends Job {

    private final double latitude;
    private final double longitude;

    /**
     * The two int arguments are not used by the lookup; callers pass -1 for both.
     */
    public AddressRequest(double latitude, double longitude, int unusedFirst, int unusedSecond) {
        super(new Params(1));
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onAdded() {
        // Nothing to report when queued: the address is posted from onRun.
    }

    @Override
    public void onRun() throws Throwable {
        Geocoder geocoder = new Geocoder(BaseApplication.getInstance());
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        String text = null;
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            if (!lines.isEmpty()) {
                text = TextUtils.join(", ", lines);
            }
        }
        EventBus.getDefault().post(new AddressEvent(text));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
