package com.sollavo.core.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Texts of the app in the current locale, and the locale's direction.
 */
public class LocaleUtils {
    private static final LocaleUtils INSTANCE = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return INSTANCE;
    }

    public String getString(int resId) {
        return SollavoApplication.getAppContext().getString(resId);
    }

    public boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
