package com.vellaza.businesscenterlib.utils;

import android.view.View;

import com.vellaza.baselib.model.category_list_model.ColorMap;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.baselib.utils.CurrencyFormatter;

/**
 * Small view helpers shared by the screens and adapters.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * One plain line for a chosen variant, such as "M / Red  x2  250.00": size and colour when
     * present, the quantity, and the unit price when above 0. The colour name is taken from the
     * product's colour list when product is given and lists the item's colour (by id or hex
     * value); otherwise the item's own colour value is shown.
     */
    public static String variantText(Product product, ProductOrderItem item) {
        String color = item.getColor();
        if (product != null && product.getColorsMapList() != null) {
            for (ColorMap colorMap : product.getColorsMapList()) {
                boolean sameId = item.getColorId() != null && item.getColorId().equals(colorMap.getId());
                boolean sameHex = item.getColor() != null && item.getColor().equalsIgnoreCase(colorMap.getHexColor());
                if (sameId || sameHex) {
                    color = colorMap.getName();
                    break;
                }
            }
        }
        StringBuilder text = new StringBuilder();
        if (item.getSize() != null && !item.getSize().isEmpty()) {
            text.append(item.getSize());
        }
        if (color != null && !color.isEmpty()) {
            if (text.length() > 0) {
                text.append(" / ");
            }
            text.append(color);
        }
        if (text.length() > 0) {
            text.append("  ");
        }
        text.append("x").append(item.getQuantity());
        if (item.getSellingPrice() != null && item.getSellingPrice() > 0) {
            text.append("  ").append(CurrencyFormatter.format(item.getSellingPrice()));
        }
        return text.toString();
    }
}
