/*
 * The decoration asks the adapter for each position's letter; a position starts a group when it is
 * the first row or its letter differs from the row before. getItemOffsets reserves the title
 * height above such rows and onDraw paints the background and letter into that gap, so both must
 * apply the same group test. Any adapter other than SelectCityItemAdapter yields no letters and so
 * no titles.
 */
package com.garrotec.duoshua.view.azlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Draws a letter title above the first row of each letter group of a SelectCityItemAdapter.
class AZTitleDecoration(private val mTitleAttributes: TitleAttributes) : RecyclerView.ItemDecoration() {

    /**
     * Sizes are given in dp and scaled by density: at 3.0 the title is 84 px tall, the padding 48
     * px and the text 42 px.
     */
    class TitleAttributes(context: Context) {
        private val density = context.resources.displayMetrics.density
        var mItemTitleHeight = (28 * density).toInt()
        var mTextPadding = (16 * density).toInt()
        var mTextSize = 14 * density
        var mTextColor = Color.parseColor("#333333")
        var mBackgroundColor = Color.parseColor("#F2F2F2")
    }

    /**
     * The paints copy the colours and text size once here, so changing those attributes after
     * construction has no effect; height and padding are read on every layout and draw.
     */
    private val mBackgroundPaint = Paint().apply { color = mTitleAttributes.mBackgroundColor }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = mTitleAttributes.mTextColor
        textSize = mTitleAttributes.mTextSize
    }

    private fun letterAt(parent: RecyclerView, position: Int): String? {
        return (parent.adapter as? SelectCityItemAdapter)?.getSortLetters(position)
    }

    private fun isGroupStart(parent: RecyclerView, position: Int): Boolean {
        // Views being removed report NO_POSITION (-1), which never gets a title.
        if (position < 0) return false
        val letter = letterAt(parent, position) ?: return false
        return position == 0 || letter != letterAt(parent, position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (isGroupStart(parent, position)) {
            outRect.set(0, mTitleAttributes.mItemTitleHeight, 0, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (isGroupStart(parent, position)) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The title sits directly above the child, below its top margin, filling the
                // offset reserved in getItemOffsets.
                val bottom = child.top - params.topMargin
                // isGroupStart returned true only for a non-null letter, so the !! holds.
                drawTitle(c, left, right, bottom - mTitleAttributes.mItemTitleHeight, bottom, letterAt(parent, position)!!)
            }
        }
    }

    private fun drawTitle(c: Canvas, left: Int, right: Int, top: Int, bottom: Int, letter: String) {
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), mBackgroundPaint)
        val fm = mTextPaint.fontMetrics
        // Centres the text vertically: for top 0, bottom 84, ascent -39 and descent 10, the
        // baseline is 42 + 14.5 = 56.5.
        val baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f
        c.drawText(letter, (left + mTitleAttributes.mTextPadding).toFloat(), baseline, mTextPaint)
    }
}
