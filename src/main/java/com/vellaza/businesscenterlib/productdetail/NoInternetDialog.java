/*
 * Inflates the no-internet layout as a dialog fragment's view and wires its OK button to close it;
 * the dialog keeps no state, and the host decides when it is shown.
 */
package com.vellaza.businesscenterlib.productdetail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.businesscenterlib.R;

/**
 * Tells the user there is no connection; OK closes it.
 */
public class NoInternetDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_no_internet, container, false);
        view.findViewById(R.id.btnNoInternetOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() removes the fragment through its fragment manager, so the dialog does
                // not come back when the activity is recreated.
                dismiss();
            }
        });
        return view;
    }
}
