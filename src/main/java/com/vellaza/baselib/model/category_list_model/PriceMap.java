package com.vellaza.baselib.model.category_list_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One price of a product, for a size when the product has sizes. Prices are decimal strings;
 * display_price is the higher price shown struck through, or null when there is no discount.
 */
public class PriceMap implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("size")
    private String size;

    @SerializedName("price")
    private String price;

    @SerializedName("display_price")
    private String displayPrice;

    public PriceMap() {
    }

    protected PriceMap(Parcel in) {
        id = in.readString();
        size = in.readString();
        price = in.readString();
        displayPrice = in.readString();
    }

    public static final Creator<PriceMap> CREATOR = new Creator<PriceMap>() {
        @Override
        public PriceMap createFromParcel(Parcel in) {
            return new PriceMap(in);
        }

        @Override
        public PriceMap[] newArray(int size) {
            return new PriceMap[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(size);
        dest.writeString(price);
        dest.writeString(displayPrice);
    }
}
