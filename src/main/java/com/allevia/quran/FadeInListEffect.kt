/*
 * Holds three unrelated pieces: a JazzyListView effect that fades items in, a static helper that
 * runs animators together for the longest child's span, and a Glide encoder that copies an
 * InputStream into an OutputStream. The fade depends on order: initView must set alpha to 0 before
 * setupAnimation animates it to 1. The encoder borrows a buffer from Glide's shared pool and
 * returns it in finally, so no buffer stays checked out.
 */
package com.allevia.quran

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator

import com.bumptech.glide.load.Encoder
import com.bumptech.glide.util.ByteArrayPool
import com.twotoasters.jazzylistview.JazzyEffect

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream


class FadeInListEffect:  JazzyEffect,Encoder<Any> {
    override fun getId(): String = ""


    /**
     * Items start fully transparent so that setupAnimation can fade them in over 3000 ms.
     */
    override fun initView(item: View, position: Int, scrollDirection: Int) {
        item.alpha=0.0f
    }

    /**
     * position is ignored, so every item gets the same 3000 ms fade from the zero alpha set in
     * initView.
     */
    override fun setupAnimation(item: View, position: Int, animator: ViewPropertyAnimator) {
        animator
                .setDuration(3000)
                .alpha(1.0f)
    }

    companion object {

        // Prepends an empty animator lasting as long as the longest child so the set runs for its full span.
        @JvmStatic
        fun playTogether(
            set: AnimatorSet,
            list: MutableList<Animator?>,
        ) {
            var maxDuration: Long = 0
            val size = list.size
            for (i in 0..<size) {
                val animator = list[i]
                // Each child's start delay is counted as well as its duration. For example,
                // children of 100+300 ms and 0+500 ms give 500 ms. A null entry throws here.
                maxDuration = maxOf(maxDuration, animator!!.startDelay + animator.duration)
            }
            // ofInt(0, 0) animates no real value. It exists only to give the set a child lasting
            // maxDuration.
            val anim = ValueAnimator.ofInt(0, 0)
            anim.setDuration(maxDuration)
            // This mutates the caller's list by putting the spacer at index 0. An empty list
            // yields a spacer of 0 ms.
            list.add(0, anim)
            set.playTogether(list)
        }
    }
    override fun encode(data: Any, os: OutputStream): Boolean {
        var success = false;
        // Any data that is not an InputStream throws ClassCastException here, not a false result.
        val input = data as InputStream
        // The buffer belongs to Glide's shared pool and must be released, which the finally block
        // does on every path.
        val buffer =
                ByteArrayPool.get().getBytes()
        try {
            var count: Int
            // A read may fill only part of the buffer, so only count bytes are written. The loop
            // stops at end of stream (-1).
            while ((input.read(buffer).also { count = it }) != -1) {
                os.write(buffer, 0, count)
            }
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // The pooled buffer goes back to the pool even when copying fails.
            ByteArrayPool.get().releaseBytes(buffer)
        }
        // False means only that an IOException occurred. Neither stream is closed here.
        return success
    }

}
