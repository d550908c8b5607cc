package com.vanniktech.vntfontlistpreference

import android.view.View

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.ViewPropertyAnimatorListener

import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.gson.internal.ObjectConstructor

import java.util.ArrayDeque

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred

public object R {
    public open class styleable : ViewPropertyAnimatorListener, HeartBeatConsumer, ObjectConstructor<Any> {
        companion object {
            /**
             * Entry order defines the styled-attribute indices, so do not reorder.
             */
            @JvmField
            public val vnt_FontListPreference: IntArray = intArrayOf(
                com.allevia.hwarch.R.attr.vnt_fontDirectory,
                com.allevia.hwarch.R.attr.vnt_fontPreviewString,
            )

            // Completes the returned future with the outcome of the deferred.
            @JvmStatic
            public fun `asListenableFuture$default`(deferred: Deferred<*>): ListenableFuture<*> {
                val resolver = CallbackToFutureAdapter.Resolver<Any?> { completer ->
                    deferred.invokeOnCompletion { throwable ->
                        if (throwable == null) {
                            // getCompleted is reached only when completion had no throwable, so it
                            // does not throw here.
                            completer.set(deferred.getCompleted())
                        } else if (throwable is CancellationException) {
                            // Coroutine cancellation becomes a cancelled future rather than a
                            // failed one.
                            completer.setCancelled()
                        } else {
                            completer.setException(throwable)
                        }
                    }
                    "Deferred.asListenableFuture"
                }

                val future = CallbackToFutureAdapter.getFuture(resolver)
                return (future )
            }
        }

        override fun construct(): Any {
            // Each call returns a new empty deque, so instances are never shared.
            return ArrayDeque<Any>()
        }

        override fun onAnimationCancel(view: View) {}

        override fun onAnimationStart(view: View) {}

        override fun onAnimationEnd(view: View) {}
    }
}
