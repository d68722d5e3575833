package com.vellaza.baselib.model.category_list_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the product categories call: every category of the app with its products.
 */
public class CategoryListModel {

    @SerializedName("product_categories")
    private List<ProductCategory> productCategories;

    public List<ProductCategory> getProductCategories() {
        return productCategories;
    }
}
