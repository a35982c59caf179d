/*
 * Tracks each gesture from ACTION_DOWN and, once the drag is judged horizontal, stops intercepting
 * for the rest of that gesture, so the child view keeps it and no refresh pull starts; other moves
 * fall through to SwipeRefreshLayout.
 */
package nl.valvivel.hse.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs

/**
 * A SwipeRefreshLayout that leaves horizontal drags to the pager inside it.
 */
class HorizontalSwipeRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var horizontalDrag = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - startX)
                // Horizontal means past the touch slop sideways and farther sideways than
                // vertically, e.g. dx 20 against dy 5; the flag keeps that verdict until the next
                // down.
                if (horizontalDrag || (dx > touchSlop && dx > abs(event.y - startY))) {
                    horizontalDrag = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
