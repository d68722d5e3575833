package com.vellaza.businesscenterlib.utils;

/**
 * Lets TouchKeyboardHelper ask its screen to switch tabs: 3 for the payment tab, 4 for the
 * request tab.
 */
public interface TabSelectionCallback {
    void highlightTab(int position);
}
