/*
 * Shows one product in a full-screen dialog with its images, name, description, prices and size
 * and color choices, and lets the user add, step or type a quantity for the chosen variant.
 * onCreate reads the product, row positions, mode flag and preselected variant from the arguments.
 * onCreateView inflates the layout, and bindViews wires each widget, builds the variant pickers
 * and ends with a refresh of prices and counts. Each variant has an entry in the product's count
 * map under a key built the same way by updatePriceDisplay, the click handlers and
 * saveProductCount. Adds and typed saves call the host's addPrice first and go ahead only when its
 * result is at most 1,000,000; the host is the summary activity when summaryMode is set, else the
 * list activity.
 */
package com.vellaza.businesscenterlib.productdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellaza.baselib.utils.ButtonStyles;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.ScreenUtils;
import com.vellaza.baselib.model.category_list_model.ColorMap;
import com.vellaza.baselib.model.category_list_model.PriceMap;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.ColorAdapter;
import com.vellaza.businesscenterlib.adapter.ProductImageAdapter;
import com.vellaza.businesscenterlib.activity.CategoriesListPaymentActivity;
import com.vellaza.businesscenterlib.activity.CategoriesSummaryActivity;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ProductDetailPopup extends DialogFragment implements View.OnClickListener, ColorAdapter.ColorSelectListener {
    /**
     * Pages through the product's documents; its page-change listener shows or hides the two
     * chevrons.
     */
    private ViewPager imageViewPager;
    /**
     * Dots under the image pager, shown only when there is more than one document.
     */
    CircleIndicator pageIndicator;
    private ImageView chevronRightImage;
    private ImageView chevronLeftImage;
    /**
     * countLayout holds the stepper with the read-only count, and inputCountLayout holds the
     * typed-entry field with its save and cancel controls. The code shows them one at a time,
     * swapping visibility on each transition.
     */
    private LinearLayout countLayout, inputCountLayout, saveCountLayout, cancelInputLayout;
    private LinearLayout priceLayout, discountPriceLayout;
    private RecyclerView colorRecycler;
    private ApplicationButton addButton;
    private ApplicationTextInputEditText countText;
    private ApplicationTextInputEditText countEdit;
    /**
     * Product being shown. Its count map and product_count are changed in place by the click
     * handlers and saveProductCount.
     */
    private Product product;
    /**
     * Read from the arguments and used only when an empty typed save in summary mode asks the host
     * to remove the item.
     */
    List<Product> products;
    private ApplicationTextView priceText, discountPriceText, discountPercentText;
    private FlexboxLayout sizeContainer;
    /**
     * Color currently chosen. It is set in bindViews from the preselected id or index, and by
     * onColorSelected. Every key for a color product is built from its id, so it must be set
     * before any count action.
     */
    private ColorMap selectedColor;
    /**
     * quantity is scratch space for the click handlers. groupPosition and childPosition identify
     * the product's row when results are reported back to the host.
     */
    int quantity = 0, groupPosition, childPosition;
    /**
     * Its hasPrice flag decides whether the add button copies prices onto the new order item and
     * counts a selling price at all.
     */
    private ProductCategory productCategory;
    /**
     * Size entry whose id and price are in use. It comes from the product's price list.
     */
    private PriceMap selectedPrice;
    /**
     * When true, the dialog opens with the typed-entry field focused and the keyboard requested.
     */
    boolean focusableInput;
    /**
     * Picks which host activity every callback is cast to, and whether variants are preselected by
     * id or by index.
     */
    boolean summaryMode = false;

    /**
     * List mode preselects variants by index. Both indexes default to -1 when the argument is
     * absent, and a size index of -1 leaves every size button unhighlighted.
     */
    private int selectedSizeIndex;
    private String selectedSizeId;
    /**
     * Summary mode preselects variants by id instead.
     */
    private String selectedColorId;
    private int selectedColorIndex;

    /**
     * Shows the keyboard only while the manager reports inactive.
     */
    public static void showKeyboard(Context context, View view) {

        // isActive() with no view reports whether the manager is active for any view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds one unstyled size button. The caller must set its text and an Integer tag equal to
     * the entry's index in the price list, because the click listener relies on that tag.
     */
    private ApplicationTextView createSizeButton() {

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // The margins and padding are raw pixels, while the minimum width converts 60dp to pixels.
        params.setMargins(5, 0, 5, 10);

        final ApplicationTextView sizeButton = new ApplicationTextView(getActivity());
        sizeButton.setLayoutParams(params);
        // setTextSize(float) reads its argument as sp, so the dimension (in pixels) is converted
        // back to sp first.
        sizeButton.setTextSize(ScreenUtils.pxToSp(getResources().getDimension(R.dimen.app_text_size_small), getActivity()));
        sizeButton.setPadding(15, 15, 15, 15);
        sizeButton.setMinWidth(DimensionUtils.dpToPx(60));
        sizeButton.setGravity(Gravity.CENTER);
        sizeButton.setClickable(true);

        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setSelected(true);
                // The tag is the price-list index. For example, tag 2 selects the third size and
                // the price stored with it.
                int index = Integer.parseInt(v.getTag().toString());
                selectedPrice = product.getPriceMapList().get(index);

                // Only the list activity is told of the new size, with the "size" label, the row
                // positions and the index.
                if (!summaryMode) {
                    ((CategoriesListPaymentActivity) getActivity()).onVariantSelected("size", groupPosition, childPosition, index);

                }
                // Prices and the count area are refreshed for the new variant key before the
                // buttons are restyled.
                updatePriceDisplay();

                // Buttons are found by their Integer tags 0 to childCount-1. findViewWithTag
                // compares tags with equals, so the boxed int set by the caller matches i.
                for (int i = 0; i < sizeContainer.getChildCount(); i++) {
                    ApplicationTextView button = (ApplicationTextView) sizeContainer.findViewWithTag(i);
                    if (index == i) {
                        button.setBackground(getSelectorBackground(true));
                        button.setTextColor(getContext().getResources().getColor(R.color.primary_color_three));
                        // Elevation exists only from API 21, so older devices get the highlight
                        // colors alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            button.setElevation(2);
                        }

                    } else {
                        button.setBackground(getSelectorBackground(false));
                        button.setTextColor(getContext().getResources().getColor(R.color.color_active_text));
                    }
                }
            }
        });

        return sizeButton;

    }

    /**
     * Shows the prices of the chosen variant and switches between the add button and the count for
     * it. The key is "color_size" for products with both variants, the color id for color only,
     * the size id for size only, and the product id otherwise. For example, color "c1" with size
     * "s2" gives "c1_s2". The same key rule appears in saveProductCount and onClick.
     */
    private void updatePriceDisplay() {
        String productCountMapKey = null;
        if (product.getHasColor() && product.getHasSize()) {
            // String concatenation never yields null here, but selectedColor and selectedPrice
            // must both be set.
            productCountMapKey = selectedColor.getId() + "_" + selectedPrice.getId();
            if (selectedPrice.getDisplayPrice() != null) {
                discountPriceLayout.setVisibility(View.VISIBLE);
                discountPriceText.setText(selectedPrice.getDisplayPrice());
                discountPercentText.setVisibility(View.VISIBLE);
                // The display price goes in the discount slot, and the percent text comes from
                // both strings parsed as floats, display price first. Each must parse when the
                // display price is present.
                discountPercentText.setText(DimensionUtils.getDiscountPercent(Float.parseFloat(selectedPrice.getDisplayPrice()), Float.parseFloat(selectedPrice.getPrice())));
            } else {
                discountPriceLayout.setVisibility(View.GONE);
                discountPercentText.setVisibility(View.GONE);
            }
            if (selectedPrice.getPrice() == null) {
                priceLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                priceText.setText(selectedPrice.getPrice());
            }
        } else if (!product.getHasSize()) {
            if (product.getHasColor()) {
                productCountMapKey = selectedColor.getId();
                // With color only, prices come from the price list only when it has exactly one
                // entry; otherwise the price views keep whatever they showed before.
                if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                    PriceMap priceMap = product.getPriceMapList().get(0);
                    if (priceMap.getDisplayPrice() != null) {
                        discountPriceLayout.setVisibility(View.VISIBLE);
                        discountPriceText.setText(priceMap.getDisplayPrice());
                        discountPercentText.setVisibility(View.VISIBLE);
                        discountPercentText.setText(DimensionUtils.getDiscountPercent(Float.parseFloat(priceMap.getDisplayPrice()), Float.parseFloat(priceMap.getPrice())));
                    } else {
                        discountPriceLayout.setVisibility(View.GONE);
                        discountPercentText.setVisibility(View.GONE);
                    }
                    if (priceMap.getPrice() == null) {
                        priceLayout.setVisibility(View.GONE);
                    } else {
                        priceLayout.setVisibility(View.VISIBLE);
                        priceText.setText(priceMap.getPrice());
                    }
                }
            } else {
                // Products without variants are keyed by their numeric id turned into a string.
                productCountMapKey = String.valueOf(product.getId());
                if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                    PriceMap priceMap = product.getPriceMapList().get(0);
                    if (priceMap.getDisplayPrice() != null) {
                        discountPriceLayout.setVisibility(View.VISIBLE);
                        discountPriceText.setText(priceMap.getDisplayPrice());
                        discountPercentText.setVisibility(View.VISIBLE);
                        discountPercentText.setText(DimensionUtils.getDiscountPercent(Float.parseFloat(priceMap.getDisplayPrice()), Float.parseFloat(priceMap.getPrice())));
                    } else {
                        discountPriceLayout.setVisibility(View.GONE);
                        discountPercentText.setVisibility(View.GONE);
                    }
                    if (priceMap.getPrice() == null) {
                        priceLayout.setVisibility(View.GONE);
                    } else {
                        priceLayout.setVisibility(View.VISIBLE);
                        priceText.setText(priceMap.getPrice());
                    }
                }
            }
        } else {
            productCountMapKey = selectedPrice.getId();
            if (selectedPrice.getDisplayPrice() != null) {
                discountPriceLayout.setVisibility(View.VISIBLE);
                discountPriceText.setText(selectedPrice.getDisplayPrice());
                discountPercentText.setVisibility(View.VISIBLE);
                discountPercentText.setText(DimensionUtils.getDiscountPercent(Float.parseFloat(selectedPrice.getDisplayPrice()), Float.parseFloat(selectedPrice.getPrice())));
            } else {
                discountPriceLayout.setVisibility(View.GONE);
                discountPercentText.setVisibility(View.GONE);
            }
            if (selectedPrice.getPrice() == null) {
                priceLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                priceText.setText(selectedPrice.getPrice());
            }
        }
        // A missing map, or a missing entry for the key, falls through to the add-button state
        // below.
        HashMap<String, ProductOrderItem> productOrderItemHashMap = product.getProductCountMap();

        if (productOrderItemHashMap != null) {
            ProductOrderItem productOrderItem = productOrderItemHashMap.get(productCountMapKey);
            if (productOrderItem != null && productOrderItem.getQuantity() > 0) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // count is shown.
                addButton.setVisibility(View.INVISIBLE);
                // The stepper is not forced visible while the typed-entry field is open, so an
                // edit in progress is not covered over.
                if (inputCountLayout.getVisibility() == View.GONE) {
                    countLayout.setVisibility(View.VISIBLE);
                }
                countText.setText("" + productOrderItemHashMap.get(productCountMapKey).getQuantity());
                countEdit.setText("" + productOrderItemHashMap.get(productCountMapKey).getQuantity());
                // Moves the cursor to the end of the copied number so typing appends to it.
                countEdit.setSelection(countEdit.getText().length());
                return;
            }
        }
        // With no quantity for this variant, only the add button remains; an open typed-entry
        // field is closed too.
        addButton.setVisibility(View.VISIBLE);
        countLayout.setVisibility(View.GONE);
        inputCountLayout.setVisibility(View.GONE);
    }

    public static void hideKeyboard(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only while the manager is active, using the window token of the given view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Finds and configures every widget, then builds the pickers for the product's variants. It
     * reads product and getDialog(), so it must run after onCreate has read the arguments and
     * after the dialog exists, as it does from onCreateView.
     */
    private void bindViews(View view) {
        pageIndicator = (CircleIndicator) view.findViewById(R.id.pagerCircleIndicator);
        RelativeLayout imageChevronLayout = (RelativeLayout) view.findViewById(R.id.rlImageChevron);
        ApplicationTextView productNameText = (ApplicationTextView) view.findViewById(R.id.txtProductName);
        priceText = (ApplicationTextView) view.findViewById(R.id.txtProductPrice);
        priceLayout = (LinearLayout) view.findViewById(R.id.llPriceLayout);
        discountPriceLayout = (LinearLayout) view.findViewById(R.id.llDiscountPriceLayout);
        discountPriceText = (ApplicationTextView) view.findViewById(R.id.txtDiscountPrice);
        ApplicationTextView productDetailText = (ApplicationTextView) view.findViewById(R.id.txtProductDetail);
        ImageView defaultImage = (ImageView) view.findViewById(R.id.imgDefaultImage);
        countText = (ApplicationTextInputEditText) view.findViewById(R.id.txtCount);
        // Tapping the read-only count opens the typed-entry field (handled in onClick).
        countText.setOnClickListener(this);
        countEdit = (ApplicationTextInputEditText) view.findViewById(R.id.edtCount);
        countLayout = (LinearLayout) view.findViewById(R.id.llCount);
        inputCountLayout = (LinearLayout) view.findViewById(R.id.llInputCount);

        LinearLayout addImageLayout = (LinearLayout) view.findViewById(R.id.llImgAddContainer);
        LinearLayout minusImageLayout = (LinearLayout) view.findViewById(R.id.llImgMinusContainer);
        cancelInputLayout = (LinearLayout) view.findViewById(R.id.llCancelInput);
        saveCountLayout = (LinearLayout) view.findViewById(R.id.llImgSaveCount);
        sizeContainer = (FlexboxLayout) view.findViewById(R.id.fblSizeContaner);
        colorRecycler = (RecyclerView) view.findViewById(R.id.rvColors);
        discountPercentText = (ApplicationTextView) view.findViewById(R.id.txtDiscountPercent);

        // The plus, minus, cancel and save controls each get a pressed-state drawable built from
        // one color resource.
        addImageLayout.setBackground(ButtonStyles.createStateListDrawable(getContext().getResources().getColor(R.color.discount_green)));
        addImageLayout.setOnClickListener(this);

        minusImageLayout.setBackground(ButtonStyles.createStateListDrawable(getContext().getResources().getColor(R.color.color_f1_grey)));
        minusImageLayout.setOnClickListener(this);

        StateListDrawable stateDrawable = ButtonStyles.createStateListDrawable(getContext().getResources().getColor(R.color.primary_color_danger));
        cancelInputLayout.setBackground(stateDrawable);
        cancelInputLayout.setOnClickListener(this);

        StateListDrawable stateDrawable1 = ButtonStyles.createStateListDrawable(getContext().getResources().getColor(R.color.discount_green));
        saveCountLayout.setBackground(stateDrawable1);
        saveCountLayout.setOnClickListener(this);

        productNameText.setText(product.getName());
        // An empty or null description hides the text view instead of leaving a blank gap.
        if (product.getDescription() != null && !product.getDescription().equals("")) {
            productDetailText.setVisibility(View.VISIBLE);
            productDetailText.setText(product.getDescription());
        } else productDetailText.setVisibility(View.GONE);
        imageViewPager = (ViewPager) view.findViewById(R.id.viewpagerImage);
        // With no documents the pager is hidden and the default image shows instead.
        if (product.getDocumentList() != null && product.getDocumentList().size() > 0) {
            imageViewPager.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
            // One image needs no dots or chevrons, so they show only for two or more documents.
            if (product.getDocumentList().size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                imageChevronLayout.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.GONE);
                imageChevronLayout.setVisibility(View.GONE);
            }
            ProductImageAdapter productImageAdapter = new ProductImageAdapter(getContext(), product.getDocumentList());
            imageViewPager.setAdapter(productImageAdapter);
            pageIndicator.setViewPager(imageViewPager);
        } else {
            imageViewPager.setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
        }
        chevronRightImage = (ImageView) view.findViewById(R.id.imgChevronRight);
        chevronRightImage.setOnClickListener(this);
        chevronLeftImage = (ImageView) view.findViewById(R.id.imgChevronLeft);
        // The pager starts on page 0, so the left chevron starts hidden.
        chevronLeftImage.setVisibility(View.GONE);
        chevronLeftImage.setOnClickListener(this);
        ImageView closeImage = (ImageView) view.findViewById(R.id.imgClose);
        closeImage.setOnClickListener(this);
        addButton = (ApplicationButton) view.findViewById(R.id.btnAdd);
        StateListDrawable stateDrawable2 = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.primary_color_one));

        addButton.setBackground(stateDrawable2);

        addButton.setOnClickListener(this);
        // This first state uses the product-wide count; updatePriceDisplay at the end replaces it
        // with the count of the chosen variant's key. For example, a product_count of 3 with no
        // entry for the chosen variant ends with the add button showing.
        if (product.getProduct_count() > 0) {
            addButton.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
            countText.setText("" + product.getProduct_count());
            countEdit.setText("" + product.getProduct_count());
            countEdit.setSelection(countEdit.getText().length());
        } else {
            addButton.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
        }
        // Opens straight into typed entry and asks the window to show the keyboard. If the chosen
        // variant then has no count entry, the final updatePriceDisplay hides this field again.
        if (focusableInput) {
            inputCountLayout.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            countEdit.setFocusable(true);
            countEdit.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Each time the field gains focus, showKeyboard is called, and it shows the keyboard only
        // while the manager is inactive.
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(getActivity(), v);
                }
            }
        });
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The left chevron hides on the first page and shows on every other page.
                if (imageViewPager.getCurrentItem() == 0) {
                    chevronLeftImage.setVisibility(View.GONE);
                } else {
                    chevronLeftImage.setVisibility(View.VISIBLE);
                }
                // The right chevron hides on the last page. With one document or none it is left
                // as it is, since its parent layout is already hidden in that case.
                if (product.getDocumentList() != null && product.getDocumentList().size() > 1) {
                    if (imageViewPager.getCurrentItem() == product.getDocumentList().size() - 1) {
                        chevronRightImage.setVisibility(View.GONE);
                    } else chevronRightImage.setVisibility(View.VISIBLE);
                }
            }
        });
        // With both sizes and colors, one button is built per price entry and the color list is
        // shown. The current size and color come from the ids in summary mode or from the indexes
        // in list mode.
        if (product.getHasSize() && product.getHasColor()) {
            sizeContainer.setVisibility(View.VISIBLE);
            colorRecycler.setVisibility(View.VISIBLE);
            List<PriceMap> priceMapList = product.getPriceMapList();
            List<ColorMap> colorsMapList = product.getColorsMapList();
            for (int i = 0; i < priceMapList.size(); i++) {
                ApplicationTextView sizeButton = createSizeButton();
                sizeButton.setText(priceMapList.get(i).getSize());
                sizeButton.setTag(i);

                if (summaryMode) {

                    // If no id matches, no size is highlighted and selectedPrice is not set in
                    // this loop.
                    if (!priceMapList.get(i).getId().equals(selectedSizeId)) {
                        sizeButton.setBackground(getSelectorBackground(false));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.color_active_text));
                    } else {
                        selectedPrice = product.getPriceMapList().get(i);
                        sizeButton.setBackground(getSelectorBackground(true));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.primary_color_three));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            sizeButton.setElevation(2);
                        }

                    }

                } else {

                    if (selectedSizeIndex != i) {
                        sizeButton.setBackground(getSelectorBackground(false));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.color_active_text));
                    } else {
                        // Selecting the button also makes its entry the current price, so the
                        // first refresh shows that size.
                        selectedPrice = product.getPriceMapList().get(selectedSizeIndex);
                        sizeButton.setBackground(getSelectorBackground(true));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.primary_color_three));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            sizeButton.setElevation(2);
                        }

                    }
                }


                sizeContainer.addView(sizeButton);

            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorRecycler.setLayoutManager(layoutManager);
            // The adapter reports taps to onColorSelected through the listener set on the next
            // line.
            ColorAdapter colorAdapter = new ColorAdapter(getContext(), colorsMapList);
            colorAdapter.setColorSelectListener(this);
            colorRecycler.setAdapter(colorAdapter);

            if (summaryMode) {

                // The first color whose id matches is chosen; with no match, selectedColor and the
                // adapter's selection are left unset.
                for (int i = 0; i < colorsMapList.size(); i++) {
                    if (colorsMapList.get(i).getId().equals(selectedColorId)) {
                        selectedColor = colorsMapList.get(i);
                        colorAdapter.setSelectedPosition(i);
                        break;
                    }
                }

            } else {
                // Uses the index as given, so it must point into the color list.
                selectedColor = colorsMapList.get(selectedColorIndex);
                colorAdapter.setSelectedPosition(selectedColorIndex);

            }
        } else if (product.getHasSize()) {
            // Size-only products start on the first entry, so a price exists even if no button
            // matches below.
            selectedPrice = product.getPriceMapList().get(0);
            sizeContainer.setVisibility(View.VISIBLE);
            colorRecycler.setVisibility(View.GONE);
            List<PriceMap> priceMapList = product.getPriceMapList();
            for (int i = 0; i < priceMapList.size(); i++) {
                ApplicationTextView sizeButton = createSizeButton();
                sizeButton.setText(priceMapList.get(i).getSize());
                sizeButton.setTag(i);

                if (summaryMode) {

                    // Same matching as the size-and-color branch; a match replaces the first-entry
                    // default.
                    if (!priceMapList.get(i).getId().equals(selectedSizeId)) {
                        sizeButton.setBackground(getSelectorBackground(false));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.color_active_text));
                    } else {
                        selectedPrice = product.getPriceMapList().get(i);
                        sizeButton.setBackground(getSelectorBackground(true));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.primary_color_three));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            sizeButton.setElevation(2);
                        }
                    }

                } else {

                    if (selectedSizeIndex != i) {
                        sizeButton.setBackground(getSelectorBackground(false));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.color_active_text));
                    } else {
                        selectedPrice = product.getPriceMapList().get(selectedSizeIndex);
                        sizeButton.setBackground(getSelectorBackground(true));
                        sizeButton.setTextColor(getContext().getResources().getColor(R.color.primary_color_three));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            sizeButton.setElevation(2);
                        }

                    }
                }

                sizeContainer.addView(sizeButton);

            }
        } else if (product.getHasColor()) {
            // Color-only products hide the size row and use the same adapter and preselection as
            // above.
            sizeContainer.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.VISIBLE);
            List<ColorMap> colorsMapList = product.getColorsMapList();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorRecycler.setLayoutManager(layoutManager);
            ColorAdapter colorAdapter = new ColorAdapter(getContext(), colorsMapList);
            colorAdapter.setColorSelectListener(this);
            colorRecycler.setAdapter(colorAdapter);
            if (summaryMode) {

                for (int i = 0; i < colorsMapList.size(); i++) {
                    if (colorsMapList.get(i).getId().equals(selectedColorId)) {
                        selectedColor = colorsMapList.get(i);
                        colorAdapter.setSelectedPosition(i);
                        break;
                    }
                }

            } else {
                selectedColor = colorsMapList.get(selectedColorIndex);
                colorAdapter.setSelectedPosition(selectedColorIndex);

            }

        } else {
            // Products without variants show their single price directly, hiding a field whose
            // value parses to 0.
            if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                PriceMap priceMap = product.getPriceMapList().get(0);
                if (priceMap.getDisplayPrice() != null && Float.parseFloat(priceMap.getDisplayPrice()) != 0) {
                    discountPriceLayout.setVisibility(View.VISIBLE);
                    discountPriceText.setText(priceMap.getDisplayPrice());
                } else {
                    discountPriceLayout.setVisibility(View.GONE);
                }
                if (priceMap.getPrice() == null || Float.parseFloat(priceMap.getPrice()) == 0) {
                    priceLayout.setVisibility(View.GONE);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    priceText.setText(priceMap.getPrice());
                }
            }
            sizeContainer.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.GONE);
        }
        // Runs last, so the per-variant count and prices override the initial state set above. For
        // the single-entry case without variants it rewrites the price views, checking only for
        // null and not for zero.
        updatePriceDisplay();
    }

    /**
     * Returns a two-color state drawable for a size button: pressed and normal colors from the
     * primary resources when selected, and from user_color_f9 and trasparent_black_color
     * otherwise.
     */
    private StateListDrawable getSelectorBackground(boolean isSelected) {
        int pressed;
        int normal;
        if (isSelected) {
            pressed = getContext().getResources().getColor(R.color.primary_color_one);
            normal = getContext().getResources().getColor(R.color.primary_color_three);
        } else {
            pressed = getContext().getResources().getColor(R.color.user_color_f9);
            normal = getContext().getResources().getColor(R.color.trasparent_black_color);

        }

        return ButtonStyles.getTwoColorSelector(pressed, normal);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_products, container, false);
        // A tap outside the dialog cancels it, like the close icon.
        getDialog().setCanceledOnTouchOutside(true);
        bindViews(view);
        return view;
    }

    /**
     * Takes count units at the given price off the host's running total and then refreshes the
     * host's summary. The host methods take price before count.
     */
    public void onCountRemoved(int count,Float price) {
        if(summaryMode){
            ((CategoriesSummaryActivity) getActivity()).removeItems(price,count);
            ((CategoriesSummaryActivity) getActivity()).updateSummary();
        }else {
            ((CategoriesListPaymentActivity) getActivity()).removeItems(price,count);
            ((CategoriesListPaymentActivity) getActivity()).updateSummary();
        }
    }

    /**
     * In list mode a clear also refreshes the host list; the product's count is left to the caller.
     */
    public void onCountCleared(int count,Float price) {
        // Both modes first take count units at price off the host total. List mode then resets the
        // row through updateProductCount with 0 and true instead of calling updateSummary.
        if(summaryMode){
            ((CategoriesSummaryActivity) getActivity()).removeItems(price,count);
            ((CategoriesSummaryActivity) getActivity()).updateSummary();
        }else {
            ((CategoriesListPaymentActivity) getActivity()).removeItems(price,count);
            ((CategoriesListPaymentActivity) getActivity()).updateProductCount(groupPosition, childPosition, 0, true);
        }
    }



    /**
     * Adds count units at the given price to the host's running total and then refreshes its
     * summary. count may be negative when a typed save lowers the quantity.
     */
    public void onCountAdded(int count,Float price) {
        if(summaryMode){
            ((CategoriesSummaryActivity) getActivity()).addItems(price,count);
            ((CategoriesSummaryActivity) getActivity()).updateSummary();
        }else {
            ((CategoriesListPaymentActivity) getActivity()).addItems(price,count);
            ((CategoriesListPaymentActivity) getActivity()).updateSummary();
        }




    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, and bindViews then has no product to
        // show.
        Bundle bundle = getArguments();


        if (bundle != null) {
            productCategory = bundle.getParcelable("PRODUCT_CATEGORY");
            focusableInput = bundle.getBoolean("ISFOCUSABLE");
            groupPosition = bundle.getInt("GROUP_POSITION");
            childPosition = bundle.getInt("CHILD_POSITION");
            product = bundle.getParcelable("PRODUCT");
            products = bundle.getParcelableArrayList("PRODUCTS");

            summaryMode = bundle.getBoolean("isSummary");

            selectedSizeId = bundle.getString("SELECTED_SIZE");
            selectedColorId = bundle.getString("SELECTED_COLOR");

            // -1 is the default when no index is passed.
            selectedSizeIndex = bundle.getInt("SELECTED_SIZE_INDEX", -1);
            selectedColorIndex = bundle.getInt("SELECTED_COLOR_INDEX", -1);
            // Reports the screen view with the product id, so a bundle without PRODUCT fails here.
            DimensionUtils.trackScreen(getActivity(), "ProductDetailPopUp", String.valueOf(product.getId()), null);
        }
    }


    @Override
    public void onColorSelected(ColorMap color, int index) {
        // Only the list activity is told of the change, with the "color" label and the tapped
        // index.
        if (!summaryMode) {
            ((CategoriesListPaymentActivity) getActivity()).onVariantSelected("color", groupPosition, childPosition, index);
        }
        // Stores the color before the refresh so updatePriceDisplay builds the new key.
        selectedColor = color;
        updatePriceDisplay();
    }

    /**
     * Applies the number typed in countEdit to the chosen variant. The host's addPrice receives
     * the unit price times the difference from the stored quantity, and the change is kept only
     * when the result is at most 1,000,000. For example, stored 2 and typed 5 at 10.0 passes 30.0
     * and a difference of 3; typed 1 over a stored 4 passes -30.0 and a difference of -3.
     */
    public void saveProductCount() {

        // The selling price stays 0 without a price, and for color-only or variant-less products
        // unless the price list has exactly one entry.
        Float sellingPrice = 0.0F;
        // The map must already exist when a key is used; the save click reaches here only after
        // reading an entry from it.
        HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();
        String key = null;
        if (product.getHasColor() && product.getHasSize()) {
            key = selectedColor.getId() + "_" + selectedPrice.getId();
            if (selectedPrice.getPrice() != null) {
                sellingPrice = Float.parseFloat(selectedPrice.getPrice());
            }
        } else if (!product.getHasSize()) {
            if (product.getHasColor()) {
                key = selectedColor.getId();
                if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                    if (product.getPriceMapList().get(0).getPrice() != null) {
                        sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                    }
                }
            } else {
                key = String.valueOf(product.getId());
                if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                    if (product.getPriceMapList().get(0).getPrice() != null) {
                        sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                    }
                }
            }
        } else {
            key = selectedPrice.getId();
            if (selectedPrice.getPrice() != null) {
                sellingPrice = Float.parseFloat(selectedPrice.getPrice());
            }
        }

        if (!TextUtils.isEmpty(countEdit.getText().toString())) {
            quantity = Integer.parseInt(countEdit.getText().toString());
            ProductOrderItem orderItem;
            if (key != null) {
                orderItem = productCountMap.get(key);

                // A variant not yet in the map starts from a fresh item, whose quantity is taken
                // as the stored amount.
                if (orderItem == null) {
                    orderItem = new ProductOrderItem();
                }
            } else {
                orderItem = new ProductOrderItem();
            }
            float priceConstraint=0;
            int currentQty=orderItem.getQuantity();
            // From here currentQty is the difference between the typed and stored quantities, not
            // the stored quantity.
            currentQty=quantity-currentQty;
            if(summaryMode){
               priceConstraint= ((CategoriesSummaryActivity) getActivity()).addPrice(Float.valueOf(sellingPrice *(currentQty))); }
            else {
                priceConstraint= ((CategoriesListPaymentActivity) getActivity()).addPrice(Float.valueOf(sellingPrice *(currentQty)));

            }

            // the resulting total may not exceed 1,000,000
            if(priceConstraint<=1000000) {
                countText.setText("" + quantity);
                // The entry is overwritten with the typed total, not increased by the difference.
                orderItem.setQuantity(quantity);
                productCountMap.put(key, orderItem);
                product.setProductCountMap(productCountMap);
                // The host total and the product count are moved by the change against this variant.
                onCountAdded(currentQty,sellingPrice);
              // The host's product count moves by the same difference, with false passed as the
              // last flag.
              if(summaryMode){
                ((CategoriesSummaryActivity)getContext()).updateProductCount(groupPosition,childPosition,product.getProduct_count()+currentQty,false);
            }else {
                  ((CategoriesListPaymentActivity)getContext()).updateProductCount(groupPosition,childPosition,product.getProduct_count()+currentQty,false);
              }
            }
            else {
                // On rejection nothing is stored, but the layout still returns to the stepper
                // below.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show();
            }
        } else {
            // With an empty field, one unit's price is checked, and the host is told of the
            // difference between the quantity field and the product count.
            float priceConstraint=0;

            if(summaryMode){
                priceConstraint= ((CategoriesSummaryActivity) getActivity()).addPrice(sellingPrice);
            }
            else {
                priceConstraint= ((CategoriesListPaymentActivity) getActivity()).addPrice(sellingPrice);
            }

            if(priceConstraint<=1000000) {
                onCountAdded(quantity-product.getProduct_count(),sellingPrice);
                if(summaryMode){
                    ((CategoriesSummaryActivity)getContext()).updateProductCount(groupPosition,childPosition,quantity,true);
                }else {
                    ((CategoriesListPaymentActivity)getContext()).updateProductCount(groupPosition,childPosition,quantity,true);
                }
            }
            else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show();
            }
        }
        // Every outcome, accepted or refused, closes the keyboard and swaps back from typed entry
        // to the stepper.
        hideKeyboard(getActivity(), saveCountLayout);
        inputCountLayout.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // the content
        final RelativeLayout root = new RelativeLayout(getActivity());
        // The placeholder root is replaced when DialogFragment puts the view from onCreateView
        // into this dialog.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        // Removing the title and filling the window with a white background makes the dialog cover
        // the whole screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Minus takes one unit off the chosen variant. The product total is lowered here only when
        // it is above 1; at 1 or below, the new total 0 is written only if the variant count also
        // reaches the removal branch. The host is told one unit was removed, with no limit check.
        if (v.getId() == R.id.llImgMinusContainer) {
            quantity = product.getProduct_count();
            if (quantity > 1) {
                quantity = quantity - 1;
                product.setProduct_count(quantity);
            } else {
                quantity = 0;
            }
            HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();
            String key = null;
            Float sellingPrice = 0.0F;
            int count=0;
            if (product.getHasColor() && product.getHasSize()) {
                key = selectedColor.getId() + "_" + selectedPrice.getId();

                // The entry must exist; the minus control sits in countLayout, which
                // updatePriceDisplay shows only for a variant with a positive count.
                count=productCountMap.get(key).getQuantity();
                if (selectedPrice.getPrice() != null) {
                    sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                }
            } else if (!product.getHasSize()) {
                if (product.getHasColor()) {
                    key = selectedColor.getId();
                    count=productCountMap.get(key).getQuantity();
                    if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                        if (product.getPriceMapList().get(0).getPrice() != null) {
                            sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                        }
                    }
                } else {
                    key = String.valueOf(product.getId());
                    count=productCountMap.get(key).getQuantity();
                    if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                        if (product.getPriceMapList().get(0).getPrice() != null) {
                            sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                        }
                    }
                }
            } else {
                key = selectedPrice.getId();
                count=productCountMap.get(key).getQuantity();
                if (selectedPrice.getPrice() != null) {
                    sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                }
            }
            // At one unit the variant is removed entirely and the add button returns. For example,
            // variant count 1 and product total 1 gives total 0 and no entry.
            if (count <= 1) {
                product.setProduct_count(quantity);
                addButton.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                productCountMap.remove(key);
            } else {
                count = count - 1;
                ProductOrderItem orderItem = productCountMap.get(key);
                orderItem.setQuantity(count);
                productCountMap.put(key, orderItem);
            }
            // In the removal branch this still shows the old count, but the stepper is already
            // hidden.
            countText.setText("" + count);

            product.setProductCountMap(productCountMap);
            // One unit is reported at the variant's price whether the entry was lowered or
            // removed.
            onCountRemoved(1,sellingPrice);
        } else if (v.getId() == R.id.btnAdd) {
                // Add starts a new order item with quantity 1 for the chosen variant, carrying its
                // color and size ids and labels.
                ProductOrderItem productOrderItem = new ProductOrderItem();
                productOrderItem.setQuantity(1);
                productOrderItem.setProductId(product.getId());
                HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();
                // A product with no map yet gets a new one, and its total becomes 1 rather than
                // product_count plus one.
                if (productCountMap == null) {
                    productCountMap = new HashMap<>();
                    quantity = 1;
                } else {
                    quantity = product.getProduct_count() + 1;
                }
                String key = null;
            Float sellingPrice = 0.0F;
            if (product.getHasColor() && product.getHasSize()) {
                 key = selectedColor.getId() + "_" + selectedPrice.getId();
                productOrderItem.setColorId(selectedColor.getId());
                productOrderItem.setColor(selectedColor.getHexColor());
                productOrderItem.setSizeId(selectedPrice.getId());
                productOrderItem.setSize(selectedPrice.getSize());
                // Prices are copied, and the selling price counted, only when the category exists
                // and has prices; otherwise the host is asked with 0.0.
                if (productCategory != null && productCategory.getHasPrice()) {
                    if (selectedPrice.getPrice() != null) {
                        productOrderItem.setSellingPrice(Float.parseFloat(selectedPrice.getPrice()));
                        sellingPrice=Float.parseFloat(selectedPrice.getPrice());
                    }
                    if (selectedPrice.getDisplayPrice() != null) {
                        // The display price is stored as the item's cost price.
                        productOrderItem.setCostPrice(Float.parseFloat(selectedPrice.getDisplayPrice()));
                    }
                }
            } else if (!product.getHasSize()) {
                if (product.getHasColor()) {
                    key = selectedColor.getId();
                    productOrderItem.setColorId(key);
                    productOrderItem.setColor(selectedColor.getHexColor());
                    if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                        PriceMap priceMap = product.getPriceMapList().get(0);
                        if (productCategory != null && productCategory.getHasPrice()) {
                            if (priceMap.getPrice() != null) {
                                productOrderItem.setSellingPrice(Float.parseFloat(priceMap.getPrice()));
                                sellingPrice=Float.parseFloat(priceMap.getPrice());
                            }
                            if (priceMap.getDisplayPrice() != null) {
                                productOrderItem.setCostPrice(Float.parseFloat(priceMap.getDisplayPrice()));
                            }
                        }
                    }
                } else {
                    key = String.valueOf(product.getId());
                    if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                        PriceMap priceMap = product.getPriceMapList().get(0);
                        if (productCategory != null && productCategory.getHasPrice()) {
                            if (priceMap.getPrice() != null) {
                                productOrderItem.setSellingPrice(Float.parseFloat(priceMap.getPrice()));
                                sellingPrice=Float.parseFloat(priceMap.getPrice());
                            }
                            if (priceMap.getDisplayPrice() != null) {
                                productOrderItem.setCostPrice(Float.parseFloat(priceMap.getDisplayPrice()));
                            }
                        }
                    }
                }
            } else {
                key = selectedPrice.getId();
                productOrderItem.setSizeId(key);
                productOrderItem.setSize(selectedPrice.getSize());
                if (productCategory != null && productCategory.getHasPrice()) {
                    if (selectedPrice.getPrice() != null) {
                        productOrderItem.setSellingPrice(Float.parseFloat(selectedPrice.getPrice()));
                        sellingPrice=Float.parseFloat(selectedPrice.getPrice());
                    }
                    if (selectedPrice.getDisplayPrice() != null) {
                        productOrderItem.setCostPrice(Float.parseFloat(selectedPrice.getDisplayPrice()));
                    }
                }
            }
            float priceConstraint=0;
            if(summaryMode){
                priceConstraint= ((CategoriesSummaryActivity) getActivity()).addPrice(sellingPrice);
            }
            else {
                priceConstraint= ((CategoriesListPaymentActivity) getActivity()).addPrice(sellingPrice);
            }
            // Only when accepted is the new item put under the key, replacing any entry already
            // there, and the total stored.
            if(priceConstraint<=1000000) {
                addButton.setVisibility(View.INVISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                productCountMap.put(key, productOrderItem);
                product.setProductCountMap(productCountMap);
                product.setProduct_count(quantity);
                // A new entry always starts at one, so the shown count is written directly.
                countText.setText("1");
                onCountAdded(1,sellingPrice);
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.llImgAddContainer) {
                // Plus adds one unit to the chosen variant. The map must exist; the plus control
                // is visible only after an entry was stored.
                HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();

                String key = null;
                Float sellingPrice=0.0F;
                if (product.getHasColor() && product.getHasSize()) {
                    key = selectedColor.getId() + "_" + selectedPrice.getId();
                    if (selectedPrice.getPrice() != null) {
                        sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                    }
                } else if (!product.getHasSize()) {
                    if (product.getHasColor()) {
                        key = selectedColor.getId();
                        if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                            if (product.getPriceMapList().get(0).getPrice() != null) {
                                sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                            }
                        }
                    } else {
                        key = String.valueOf(product.getId());
                        if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                            if (product.getPriceMapList().get(0).getPrice() != null) {
                                sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                            }
                        }
                    }
                } else {
                    key = selectedPrice.getId();
                    if (selectedPrice.getPrice() != null) {
                        sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                    }
                }
                quantity = product.getProduct_count();
                float priceConstraint;
                // The price check runs before any count changes, so a refused add leaves the
                // product untouched.
                if (summaryMode) {
                    priceConstraint= ((CategoriesSummaryActivity) getActivity()).addPrice(sellingPrice);

                } else {
                    priceConstraint= ((CategoriesListPaymentActivity) getActivity()).addPrice(sellingPrice);
                }



                if(priceConstraint<=1000000) {
                    quantity = product.getProduct_count();
                    quantity = quantity + 1;

                    product.setProduct_count(quantity);
                    if (key != null) {
                        ProductOrderItem productOrderItem = productCountMap.get(key);
                        // A variant missing from the map is created and then increased to 1.
                        if (productOrderItem == null) {
                            productOrderItem = new ProductOrderItem();
                        }
                        productOrderItem.setQuantity(productOrderItem.getQuantity() + 1);
                        productCountMap.put(key, productOrderItem);
                        product.setProductCountMap(productCountMap);
                        // Shows the variant's own count, not the product total.
                        countText.setText("" + productCountMap.get(key).getQuantity());
                    } else {
                        // A null key falls back to showing the product total.
                        countText.setText("" + quantity);
                    }
                    onCountAdded(1,sellingPrice);

                }
                else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.imgClose) {
                getDialog().dismiss();
            } else if (v.getId() == R.id.txtCount) {
                if (!TextUtils.isEmpty(countText.getText().toString())) {
                    countEdit.setText(countText.getText().toString());
                }
                countEdit.setFocusable(true);

                countLayout.setVisibility(View.GONE);
                inputCountLayout.setVisibility(View.VISIBLE);
                countEdit.requestFocus();
                countEdit.setSelection(countEdit.getText().length());
                // requestFocus returns whether focus was taken, so the keyboard is requested only
                // when the field has focus.
                if (countEdit.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(countEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            } else if (v.getId() == R.id.llImgSaveCount) {

                // Save reads the variant's stored count and unit price using the same key rule as
                // elsewhere. The entry must exist, since get(key) is dereferenced at once.
                HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();
                String key = null;
                int count=0;
                Float sellingPrice=0.0F;

                if (product.getHasColor() && product.getHasSize()) {
                    key = selectedColor.getId() + "_" + selectedPrice.getId();
                    count = productCountMap.get(key).getQuantity();
                    if (selectedPrice.getPrice() != null) {
                        sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                    }

                } else if (!product.getHasSize()) {
                    if (product.getHasColor()) {
                        key = selectedColor.getId();
                        count = productCountMap.get(key).getQuantity();
                        if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                            if (product.getPriceMapList().get(0).getPrice() != null) {
                                sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                            }
                        }
                    } else {
                        key = String.valueOf(product.getId());
                        count = productCountMap.get(key).getQuantity();
                        if (product.getPriceMapList() != null && product.getPriceMapList().size() == 1) {
                            if (product.getPriceMapList().get(0).getPrice() != null) {
                                sellingPrice = Float.parseFloat(product.getPriceMapList().get(0).getPrice());
                            }
                        }
                    }
                } else {
                    key = selectedPrice.getId();
                    count = productCountMap.get(key).getQuantity();
                    if (selectedPrice.getPrice() != null) {
                        sellingPrice = Float.parseFloat(selectedPrice.getPrice());
                    }
                }
                // An empty field is written back as "0" so the parse below succeeds and takes the
                // zero branch that removes this variant. The host drops this variant's count: in
                // summary mode through its product list, which also lowers the product count, so
                // the zero branch takes nothing more off; otherwise through the clear callback.
                if ((countEdit.getText() == null) || countEdit.getText().length() == 0 ) {
                    quantity = 0;
                    countText.setText("" + quantity);
                    countEdit.setText("" + quantity);
                    if(summaryMode){
                        ((CategoriesSummaryActivity)getActivity()).removeProductItem(products,key,childPosition);
                        count = 0;
                    }else {
                        onCountCleared(count,sellingPrice);
                    }

                }
                // Any other number goes to saveProductCount, which works out the change from the
                // stored quantity.
                quantity = Integer.parseInt(countEdit.getText().toString());
                if (quantity != 0) {


                    saveProductCount();
                } else {
                    // Zero removes the variant and takes its stored count off the product total.
                    // For example, a total of 5 with this variant at 3 drops to 2.
                    product.getProductCountMap().remove(key);
                    product.setProduct_count(product.getProduct_count()-count);
                    addButton.setVisibility(View.VISIBLE);
                    countLayout.setVisibility(View.GONE);
                    inputCountLayout.setVisibility(View.GONE);
                    if(countText.getText().toString()!=null) {
                        // countText still holds the last stepper value, because typing changes
                        // only countEdit. It reads "0" after the empty-field path above, which has
                        // already reported the clear.
                        onCountCleared(Integer.parseInt(countText.getText().toString()),sellingPrice);
                    }
                }
            } else if (v.getId() == R.id.llCancelInput) {
                // Cancel only hides the field; the typed text stays in countEdit until the next
                // tap on the count overwrites it.
                hideKeyboard(getActivity(), cancelInputLayout);
                inputCountLayout.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.imgChevronLeft) {
                int currentIndex = imageViewPager.getCurrentItem();

                // On the first page there is nothing to go back to, so the tap is ignored.
                if (currentIndex <= 0) {
                    return;
                }

                imageViewPager.setCurrentItem(currentIndex - 1);
            } else if (v.getId() == R.id.imgChevronRight) {
                int currentIndex = imageViewPager.getCurrentItem();

                // No upper bound is checked here; ViewPager clamps an index past the last page.
                imageViewPager.setCurrentItem(currentIndex + 1);
            }
        }

    }
