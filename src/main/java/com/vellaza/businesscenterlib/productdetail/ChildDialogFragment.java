/*
 * Dialog that lists the variant lines of one product taken from its arguments: the PRODUCTS list,
 * the product's POSITION in it, the GROUP_POSITION of its category and an optional ITEM_KEY
 * filter. The category is looked up in CategoryCache by product id. A click hands the category,
 * the product, the variant's size and colour ids and both positions to the hosting
 * CategoriesSummaryActivity, then dismisses the dialog.
 */
package com.vellaza.businesscenterlib.productdetail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.activity.CategoriesSummaryActivity;
import com.vellaza.businesscenterlib.utils.CategoryCache;
import com.vellaza.businesscenterlib.utils.ViewUtils;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the chosen variants of PRODUCTS[POSITION] (only the one under ITEM_KEY when that is
 * given). Tapping one opens the product popup on it in summary mode and closes this dialog.
 */
public class ChildDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_child_variants, container, false);
        // Arguments are required. Bundle.getInt returns 0 for a missing POSITION or
        // GROUP_POSITION, which would pick the first product.
        Bundle args = getArguments();
        ArrayList<Product> products = args.getParcelableArrayList("PRODUCTS");
        final int position = args.getInt("POSITION");
        final int groupPosition = args.getInt("GROUP_POSITION");
        String itemKey = args.getString("ITEM_KEY");
        final Product product = products.get(position);
        // May be null when the cache has no category for this product; it is passed on to
        // showProductPopup unchanged.
        final ProductCategory category = CategoryCache.getInstance().findCategory(product.getId());
        ((ApplicationTextView) view.findViewById(R.id.txtChildProductName)).setText(product.getName());

        LinearLayout variants = (LinearLayout) view.findViewById(R.id.llChildVariants);
        for (Map.Entry<String, ProductOrderItem> entry : product.getProductCountMap().entrySet()) {
            // A null key shows every entry; otherwise only the entry with exactly that key is
            // shown, so an unknown key leaves the list empty.
            if (itemKey != null && !itemKey.equals(entry.getKey())) {
                continue;
            }
            final ProductOrderItem item = entry.getValue();
            ApplicationTextView row = (ApplicationTextView) inflater.inflate(R.layout.item_child_variant, variants, false);
            row.setText(ViewUtils.variantText(product, item));
            // The host activity must be a CategoriesSummaryActivity; any other host fails the cast
            // when a row is clicked.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CategoriesSummaryActivity) getActivity()).showProductPopup(category, product, item.getSizeId(), item.getColorId(), groupPosition, position, false, true);
                    // Dismissed after the popup is requested, so this dialog does not stay open
                    // behind it.
                    dismiss();
                }
            });
            variants.addView(row);
        }
        return view;
    }
}
