/*
 * Sets the layout direction on configuration from locale, then pushes newConfiguration to
 * resources using their current display metrics. The direction reaches resources only when the
 * caller passes the same object for both configurations.
 */
package com.allevia.quran;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a locale's layout direction to a configuration and pushes the configuration to the
 * resources.
 */
public final class LocaleUpdater {
    public static void apply(Configuration configuration, Locale locale, Resources resources, Configuration newConfiguration) {
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
    }
}
