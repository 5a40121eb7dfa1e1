/*
 * The bar divides its height into equal slots, one per label, and draws each label centred in its
 * slot. A touch maps its y position to a slot; mChoose holds the highlighted slot, so the listener
 * fires only when the finger enters a new one, and lifting or cancelling clears the highlight.
 */
package com.garrotec.duoshua.view.azlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

// The vertical A-Z (+ "#") bar beside the city list: touching or sliding over it reports the
// letter under the finger each time it changes.
class LetterBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnLetterChangeListener {
        fun onLetterChange(letter: String)
    }

    /**
     * 27 labels: A to Z followed by "#".
     */
    private val mLetters = ('A'..'Z').map { it.toString() } + "#"
    private var mListener: OnLetterChangeListener? = null
    /**
     * -1 means no slot is chosen and nothing is highlighted.
     */
    private var mChoose = -1
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = 11 * context.resources.displayMetrics.density
        textAlign = Paint.Align.CENTER
    }

    fun setOnLetterChangeListener(listener: OnLetterChangeListener) {
        mListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before layout there is no height to divide into slots.
        if (height == 0) return
        val itemHeight = height.toFloat() / mLetters.size
        for (i in mLetters.indices) {
            mPaint.color = if (i == mChoose) Color.parseColor("#FF4444") else Color.parseColor("#666666")
            canvas.drawText(mLetters[i], width / 2f, itemHeight * i + itemHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (height > 0) {
                    // With height 540, each slot is 20 px; y = 105 gives 105 / 540 × 27 = 5.25,
                    // slot 5, "F". coerceIn keeps a finger dragged above or below the bar on "A"
                    // or "#".
                    val index = (event.y / height * mLetters.size).toInt().coerceIn(0, mLetters.size - 1)
                    if (index != mChoose) {
                        mChoose = index
                        mListener?.onLetterChange(mLetters[index])
                        invalidate()
                    }
                }
                // Consuming DOWN is what keeps MOVE events arriving for the slide.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resetting lets the next touch on the same letter report it again.
                mChoose = -1
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
