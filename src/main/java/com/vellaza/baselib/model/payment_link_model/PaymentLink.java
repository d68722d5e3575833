/*
 * Holds one payment link from the payment links response, and makes it Parcelable so a link can be
 * handed to another screen; fields are read back in the order writeToParcel writes them.
 */
package com.vellaza.baselib.model.payment_link_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A payment link: a named amount the user can pay or request. The price may be null.
 */
public class PaymentLink implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * The price is boxed, so a missing or null price stays null instead of becoming 0.
     */
    @SerializedName("price")
    private Float price;

    @SerializedName("description")
    private String description;

    public PaymentLink() {
    }

    protected PaymentLink(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // writeValue and readValue store a type tag with the value, so a null price survives the
        // parcel, which writeFloat could not carry.
        price = (Float) in.readValue(Float.class.getClassLoader());
        description = in.readString();
    }

    public static final Creator<PaymentLink> CREATOR = new Creator<PaymentLink>() {
        @Override
        public PaymentLink createFromParcel(Parcel in) {
            return new PaymentLink(in);
        }

        @Override
        public PaymentLink[] newArray(int size) {
            return new PaymentLink[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Float getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeValue(price);
        dest.writeString(description);
    }
}
