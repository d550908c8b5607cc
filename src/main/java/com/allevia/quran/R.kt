/*
 * Kotlin R object in the app package holding a styleable attribute table for the seek bar
 * preference and a factory for Preferences DataStore delegates, both exposed to Java as statics
 * through @JvmField and @JvmStatic.
 */
package com.allevia.quran

import androidx.datastore.preferences.preferencesDataStore

import kotlin.properties.ReadOnlyProperty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Java files in this package that import com.allevia.hwarch.R use that class, because a
 * single-type import shadows this same-package object.
 */
public object R {
    /**
     * An index into SeekBarPreference is its attribute's position: [1] is android.R.attr.max and
     * [4] is min. Each defaultPreferencesDataStore call builds a new scope and delegate whose
     * star-projected type hides the Context receiver and DataStore<Preferences> value, so callers
     * cast it and should bind one delegate per file name.
     */
    public object styleable {
        /**
         * Entry order is the attribute index order used when reading styled attributes, so do not
         * reorder.
         */
        @JvmField
        public val SeekBarPreference: IntArray = intArrayOf(
            android.R.attr.layout,
            android.R.attr.max,
            com.allevia.hwarch.R.attr.adjustable,
            com.allevia.hwarch.R.attr.message,
            com.allevia.hwarch.R.attr.min,
            com.allevia.hwarch.R.attr.seekBarIncrement,
            com.allevia.hwarch.R.attr.seekbar_max,
            com.allevia.hwarch.R.attr.showSeekBarValue,
            com.allevia.hwarch.R.attr.suffix,
            com.allevia.hwarch.R.attr.updatesContinuously,
        )

        // Preferences DataStore delegate with no migrations, running on the IO dispatcher.
        @JvmStatic
        public fun defaultPreferencesDataStore(name: String): ReadOnlyProperty<*, *> {
            // SupervisorJob keeps one failing child from cancelling the store's scope.
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob(null))
            // name is the preferences file name. The delegate keeps a single store instance.
            return preferencesDataStore(name, scope = scope)
        }
    }
}
