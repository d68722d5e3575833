/*
 * Builds a summary list with one RecyclerView row per ProductCategory. Inside each row, variant
 * lines are inflated into a LinearLayout on every bind instead of through a nested adapter. Only
 * products with a positive count and a non-null count map add lines, one per map entry. Line
 * clicks call showProductPopup and remove clicks call removeProductItem on the
 * CategoriesSummaryActivity passed in. Both hand over the category and product positions captured
 * at bind time, so those positions hold only until the data changes and the rows are rebound.
 */
package com.vellaza.businesscenterlib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.activity.CategoriesSummaryActivity;
import com.vellaza.businesscenterlib.utils.ViewUtils;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;
import java.util.Map;

/**
 * Summary rows: one per category with its name, then one line per chosen variant (each count-map
 * entry of a product with a positive count). Tapping a line reopens the product popup on that
 * variant; its remove control drops the variant through the activity.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.CategoryHolder> {
    private final CategoriesSummaryActivity activity;
    private final List<ProductCategory> categories;

    public ProductCategoryAdapter(CategoriesSummaryActivity activity, List<ProductCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final ProductCategory category = categories.get(position);
        final int categoryIndex = position;
        holder.categoryName.setText(category.getName());
        // A recycled holder still contains the previous category's lines; clearing them first
        // stops lines from piling up.
        holder.variants.removeAllViews();
        List<Product> products = category.getProducts();
        // A category without products keeps just its name row.
        if (products == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (int i = 0; i < products.size(); i++) {
            final Product product = products.get(i);
            final int productIndex = i;
            // For example, a product with count 0 is skipped even when its map still holds
            // entries.
            if (product.getProduct_count() <= 0 || product.getProductCountMap() == null) {
                continue;
            }
            for (Map.Entry<String, ProductOrderItem> entry : product.getProductCountMap().entrySet()) {
                // The map key identifies the variant when it is removed, while the
                // ProductOrderItem supplies the size and colour ids used to reopen the popup.
                final String key = entry.getKey();
                final ProductOrderItem item = entry.getValue();
                // Inflated against the LinearLayout so it gets that layout's params, but not
                // attached until addView below.
                View row = inflater.inflate(R.layout.item_summary_variant, holder.variants, false);
                ((ApplicationTextView) row.findViewById(R.id.txtVariantName)).setText(product.getName());
                ((ApplicationTextView) row.findViewById(R.id.txtVariantDetail)).setText(ViewUtils.variantText(product, item));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProductPopup(category, product, item.getSizeId(), item.getColorId(), categoryIndex, productIndex, false, true);
                    }
                });
                row.findViewById(R.id.txtRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the category's product list as read at click time, together with
                        // the entry key and the product's bind-time index.
                        activity.removeProductItem(category.getProducts(), key, productIndex);
                    }
                });
                holder.variants.addView(row);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        final ApplicationTextView categoryName;
        final LinearLayout variants;

        CategoryHolder(View itemView) {
            super(itemView);
            categoryName = (ApplicationTextView) itemView.findViewById(R.id.txtCategoryName);
            variants = (LinearLayout) itemView.findViewById(R.id.llCategoryVariants);
        }
    }
}
