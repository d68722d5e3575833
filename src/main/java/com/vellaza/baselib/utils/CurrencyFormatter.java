package com.vellaza.baselib.utils;

import java.util.Locale;

/**
 * Amounts as shown to the user, e.g. 1234.5 gives "$1,234.50".
 */
public class CurrencyFormatter {

    private static final String CURRENCY_SIGN = "$";

    public static String format(double amount) {
        return CURRENCY_SIGN + String.format(Locale.US, "%,.2f", amount);
    }
}
