package nl.valvivel.hse.extensions

import android.content.res.Resources

/**
 * This many density-independent pixels in screen pixels.
 */
val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
