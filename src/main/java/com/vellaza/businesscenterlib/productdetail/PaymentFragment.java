package com.vellaza.businesscenterlib.productdetail;

/**
 * The "payment" orders tab: the request tab's list for order_type "payment".
 */
public class PaymentFragment extends RequestFragment {

    @Override
    protected String getOrderType() {
        return "payment";
    }
}
