package com.garrovik.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen language ("en", "hi") in the app's preferences and applies it to a context, so
 * every screen that wraps its base context through onAttach loads its strings in that language.
 */
public final class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String PREFERENCES_NAME = "com.garrovik.vasooliManager.prefs";

    private LocaleHelper() {
    }

    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    /**
     * The saved language, or the device's own when none has been chosen yet.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Saves the language and returns the context with its configuration set to it.
     */
    public static Context setLocale(Context context, String language) {
        getPreferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
