/*
 * Holds a product as parsed from the category list and carries it, with the user's current
 * choices, between screens as a Parcelable. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. The three lists pass through their own CREATORs, and the count
 * map is written as its size followed by key and item pairs.
 */
package com.vellaza.baselib.model.category_list_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product of a category with its prices, colours and images. product_count and
 * product_count_map hold what the user has chosen: the map key is the colour id + "_" + size id,
 * the colour id, the size id, or the product id, depending on the variants the product has.
 * The map stays null until a variant is chosen.
 */
public class Product implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("has_size")
    private boolean hasSize;

    @SerializedName("has_color")
    private boolean hasColor;

    @SerializedName("price_map_list")
    private List<PriceMap> priceMapList;

    @SerializedName("colors_map_list")
    private List<ColorMap> colorsMapList;

    @SerializedName("document_list")
    private List<Document> documentList;

    @SerializedName("product_count")
    private int productCount;

    /**
     * Null means no variant has been chosen yet. The parcel keeps null apart from empty by writing
     * -1 for null and 0 for an empty map.
     */
    @SerializedName("product_count_map")
    private HashMap<String, ProductOrderItem> productCountMap;

    public Product() {
    }

    protected Product(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        hasSize = in.readByte() != 0;
        hasColor = in.readByte() != 0;
        // createTypedArrayList returns null when writeTypedList wrote a null list, so each list
        // comes back null if it went in null.
        priceMapList = in.createTypedArrayList(PriceMap.CREATOR);
        colorsMapList = in.createTypedArrayList(ColorMap.CREATOR);
        documentList = in.createTypedArrayList(Document.CREATOR);
        productCount = in.readInt();
        int mapSize = in.readInt();
        // A negative size is the null marker and leaves productCountMap null; for example, a size
        // of 2 reads two key and ProductOrderItem pairs in turn.
        if (mapSize >= 0) {
            productCountMap = new HashMap<>();
            for (int i = 0; i < mapSize; i++) {
                String key = in.readString();
                // Items are read straight from the CREATOR with no class header, matching how
                // writeToParcel writes them.
                productCountMap.put(key, ProductOrderItem.CREATOR.createFromParcel(in));
            }
        }
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getHasSize() {
        return hasSize;
    }

    public boolean getHasColor() {
        return hasColor;
    }

    public List<PriceMap> getPriceMapList() {
        return priceMapList;
    }

    public List<ColorMap> getColorsMapList() {
        return colorsMapList;
    }

    public List<Document> getDocumentList() {
        return documentList;
    }

    public int getProduct_count() {
        return productCount;
    }

    public void setProduct_count(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this product. The map is
     * null when neither the JSON, a parcel nor setProductCountMap supplied one.
     */
    public HashMap<String, ProductOrderItem> getProductCountMap() {
        return productCountMap;
    }

    public void setProductCountMap(HashMap<String, ProductOrderItem> productCountMap) {
        this.productCountMap = productCountMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeByte((byte) (hasSize ? 1 : 0));
        dest.writeByte((byte) (hasColor ? 1 : 0));
        dest.writeTypedList(priceMapList);
        dest.writeTypedList(colorsMapList);
        dest.writeTypedList(documentList);
        dest.writeInt(productCount);
        if (productCountMap == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(productCountMap.size());
            // HashMap iteration order is not fixed, but the reader rebuilds the map by key, so the
            // order does not matter. A null item would fail at writeToParcel below.
            for (Map.Entry<String, ProductOrderItem> entry : productCountMap.entrySet()) {
                dest.writeString(entry.getKey());
                entry.getValue().writeToParcel(dest, flags);
            }
        }
    }
}
