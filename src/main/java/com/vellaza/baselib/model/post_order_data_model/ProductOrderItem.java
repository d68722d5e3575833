/*
 * Describes one chosen product variant in three roles: Gson writes it into order bodies, Product
 * keeps instances in its count map, and Gson parses it from order detail responses. It is
 * Parcelable so it can travel inside a parcelled Product, which writes it inline through
 * writeToParcel and reads it back through CREATOR.
 */
package com.vellaza.baselib.model.post_order_data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One chosen variant of a product with its quantity. It is sent in orders, kept in a product's
 * count map while the user chooses, and returned in order details. Prices may be null.
 */
public class ProductOrderItem implements Parcelable {

    @SerializedName("product_id")
    private int productId;

    @SerializedName("product_name")
    private String productName;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Both prices are boxed Floats, so a missing or unset price stays null and is left out of
     * outgoing JSON; writeValue and readValue keep that null across a parcel.
     */
    @SerializedName("selling_price")
    private Float sellingPrice;

    /**
     * The cost price can be set for sending, but it has no getter here.
     */
    @SerializedName("cost_price")
    private Float costPrice;

    @SerializedName("color")
    private String color;

    @SerializedName("color_id")
    private String colorId;

    @SerializedName("size")
    private String size;

    @SerializedName("size_id")
    private String sizeId;

    public ProductOrderItem() {
    }

    /**
     * Fields are read in the order writeToParcel writes them, with no names in the parcel. Adding
     * or moving a field means changing both places, and because Product embeds items inline, its
     * parcels change too.
     */
    protected ProductOrderItem(Parcel in) {
        productId = in.readInt();
        productName = in.readString();
        quantity = in.readInt();
        sellingPrice = (Float) in.readValue(Float.class.getClassLoader());
        costPrice = (Float) in.readValue(Float.class.getClassLoader());
        color = in.readString();
        colorId = in.readString();
        size = in.readString();
        sizeId = in.readString();
    }

    public static final Creator<ProductOrderItem> CREATOR = new Creator<ProductOrderItem>() {
        @Override
        public ProductOrderItem createFromParcel(Parcel in) {
            return new ProductOrderItem(in);
        }

        @Override
        public ProductOrderItem[] newArray(int size) {
            return new ProductOrderItem[size];
        }
    };

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Quantity is a plain int, so zero or negative values are stored as given; nothing here checks
     * them.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Float getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public void setCostPrice(Float costPrice) {
        this.costPrice = costPrice;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSizeId() {
        return sizeId;
    }

    public void setSizeId(String sizeId) {
        this.sizeId = sizeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeInt(quantity);
        dest.writeValue(sellingPrice);
        dest.writeValue(costPrice);
        dest.writeString(color);
        dest.writeString(colorId);
        dest.writeString(size);
        dest.writeString(sizeId);
    }
}
