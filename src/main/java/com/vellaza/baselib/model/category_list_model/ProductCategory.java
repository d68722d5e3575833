/*
 * Holds one category from the category list with its products, and parcels the whole tree so a
 * category can go to another screen. Fields are read back in the order they are written. Each
 * product goes through Product.CREATOR, so the products' chosen counts and count maps travel with
 * the category.
 */
package com.vellaza.baselib.model.category_list_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product category. When has_price is false its products are requested rather than bought.
 */
public class ProductCategory implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * When the key is missing from the JSON, Gson leaves this false, so such a category counts as
     * a request-only one.
     */
    @SerializedName("has_price")
    private boolean hasPrice;

    @SerializedName("products")
    private List<Product> products;

    public ProductCategory() {
    }

    protected ProductCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        hasPrice = in.readByte() != 0;
        // A null product list written by writeTypedList comes back here as null, not as an empty
        // list.
        products = in.createTypedArrayList(Product.CREATOR);
    }

    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getHasPrice() {
        return hasPrice;
    }

    /**
     * The products of this category. Gson and the parcel both fill an ArrayList.
     */
    public List<Product> getProducts() {
        return products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (hasPrice ? 1 : 0));
        dest.writeTypedList(products);
    }
}
