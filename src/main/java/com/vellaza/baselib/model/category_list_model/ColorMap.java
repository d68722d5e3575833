/*
 * Holds one colour option of a product as parsed by Gson, and makes it Parcelable so it can be
 * passed between screens; the parcel constructor reads the three strings in the order
 * writeToParcel writes them.
 */
package com.vellaza.baselib.model.category_list_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One colour of a product; hex_color is like "#D32F2F".
 */
public class ColorMap implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("hex_color")
    private String hexColor;

    public ColorMap() {
    }

    /**
     * The parcel holds no field names and values are matched only by position, so a change to the
     * fields must change this constructor and writeToParcel together.
     */
    protected ColorMap(Parcel in) {
        id = in.readString();
        name = in.readString();
        hexColor = in.readString();
    }

    public static final Creator<ColorMap> CREATOR = new Creator<ColorMap>() {
        @Override
        public ColorMap createFromParcel(Parcel in) {
            return new ColorMap(in);
        }

        @Override
        public ColorMap[] newArray(int size) {
            return new ColorMap[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHexColor() {
        return hexColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hexColor);
    }
}
