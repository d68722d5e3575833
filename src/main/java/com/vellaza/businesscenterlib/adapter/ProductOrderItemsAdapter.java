/*
 * Binds a list of ProductOrderItem objects to rows with the product name and a variant line from
 * ViewUtils.variantText. On each bind it looks up the matching Product in CategoryCache by id so
 * variantText can use it, and passes null when the cache holds no category for that product.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.utils.CategoryCache;
import com.vellaza.businesscenterlib.utils.ViewUtils;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

/**
 * The items of one order: product name, then variant, quantity and unit price on one line. Colour
 * names come from the cached categories when they are loaded.
 */
public class ProductOrderItemsAdapter extends RecyclerView.Adapter<ProductOrderItemsAdapter.ItemHolder> {
    private final Context context;
    private final List<ProductOrderItem> items;

    public ProductOrderItemsAdapter(Context context, List<ProductOrderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ProductOrderItem item = items.get(position);
        holder.name.setText(item.getProductName());
        // The lookup runs on every bind, so colour names appear once the cache is filled and the
        // rows are rebound.
        holder.detail.setText(ViewUtils.variantText(findProduct(item.getProductId()), item));
    }

    /** The cached product with this id, for its colour names; null when it is not cached. */
    private static Product findProduct(int productId) {
        ProductCategory category = CategoryCache.getInstance().findCategory(productId);
        if (category != null) {
            for (Product product : category.getProducts()) {
                if (product.getId() == productId) {
                    return product;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ApplicationTextView name;
        final ApplicationTextView detail;

        ItemHolder(View itemView) {
            super(itemView);
            name = (ApplicationTextView) itemView.findViewById(R.id.txtOrderItemName);
            detail = (ApplicationTextView) itemView.findViewById(R.id.txtOrderItemDetail);
        }
    }
}
