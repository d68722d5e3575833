package com.vellaza.baselib.model.create_order_model;

import com.google.gson.annotations.SerializedName;

/**
 * The order just created: its id and the id shown to the user (e.g. "ord-12").
 */
public class OrderStatus {

    @SerializedName("id")
    private int id;

    @SerializedName("display_id")
    private String displayId;

    public int getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }
}
