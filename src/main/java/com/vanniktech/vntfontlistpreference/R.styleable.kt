/*
 * Holds the font list preference's styleable array and a class that is a no-op animation listener
 * and a constructor of empty deques.
 */
package com.vanniktech.vntfontlistpreference

import android.view.View

import androidx.core.view.ViewPropertyAnimatorListener

import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.gson.internal.ObjectConstructor

import java.util.ArrayDeque

public object R {
    public open class styleable : ViewPropertyAnimatorListener, HeartBeatConsumer, ObjectConstructor<Any> {
        companion object {
            @JvmField
            public val vnt_FontListPreference: IntArray = intArrayOf(
                com.allevia.hwarch.R.attr.vnt_fontDirectory,
                com.allevia.hwarch.R.attr.vnt_fontPreviewString,
            )
        }

        /**
         * Each call builds a new empty ArrayDeque, so callers never share one instance.
         */
        override fun construct(): Any {
            return ArrayDeque<Any>()
        }

        /**
         * Every animation callback is empty, so no animation event has any effect.
         */
        override fun onAnimationCancel(view: View) {}

        override fun onAnimationStart(view: View) {}

        override fun onAnimationEnd(view: View) {}
    }
}
