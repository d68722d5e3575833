/*
 * Holds one product image url parsed by Gson, and makes it Parcelable so Product can carry its
 * image list between screens.
 */
package com.vellaza.baselib.model.category_list_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a product, given by its absolute url.
 */
public class Document implements Parcelable {

    @SerializedName("url")
    private String url;

    public Document() {
    }

    /**
     * The parcel holds only the url string, and a null url is written and read back as null.
     */
    protected Document(Parcel in) {
        url = in.readString();
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
