package com.vellaza.businesscenterlib.utils;

import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;

import java.util.List;

/**
 * Holds the categories loaded by the product list screen, so the summary screen and its dialogs
 * work on the same objects.
 */
public class CategoryCache {
    private static final CategoryCache INSTANCE = new CategoryCache();

    private volatile List<ProductCategory> categories;

    private CategoryCache() {
    }

    public static CategoryCache getInstance() {
        return INSTANCE;
    }

    /** The cached categories, or null before the list screen has loaded any. */
    public List<ProductCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ProductCategory> categories) {
        this.categories = categories;
    }

    /** The cached category that holds the product with this id, or null. */
    public ProductCategory findCategory(int productId) {
        List<ProductCategory> cached = categories;
        if (cached == null) {
            return null;
        }
        for (ProductCategory category : cached) {
            if (category.getProducts() == null) {
                continue;
            }
            for (Product product : category.getProducts()) {
                if (product.getId() == productId) {
                    return category;
                }
            }
        }
        return null;
    }
}
