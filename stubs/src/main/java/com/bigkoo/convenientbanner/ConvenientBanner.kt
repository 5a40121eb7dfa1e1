// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written from this app's callers:
// a pager of pages made by a CBViewHolderCreator, optionally looping, that turns to the next page
// every given number of milliseconds after startTurning.
package com.bigkoo.convenientbanner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

/**
 * Wraps one ViewPager and makes a new Holder for each page it instantiates. After startTurning it
 * turns one page per interval. When looping, it jumps back to page 0 without animation; otherwise
 * it stops at the last page.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private var canLoop = false
    private var turningMillis = 0L

    private val turnToNext = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            if (count == 0) return
            val next = viewPager.currentItem + 1
            if (next < count) viewPager.currentItem = next
            else if (canLoop) viewPager.setCurrentItem(0, false)
            else return
            postDelayed(this, turningMillis)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPages(holderCreator: CBViewHolderCreator<out Holder<T>>, datas: List<T>): ConvenientBanner<T> {
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = datas.size

            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = LayoutInflater.from(container.context).inflate(holderCreator.getLayoutId(), container, false)
                val holder = holderCreator.createHolder(page)
                holder.initView(page)
                holder.updateUI(datas[position])
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        return this
    }

    fun setCanLoop(canLoop: Boolean): ConvenientBanner<T> {
        this.canLoop = canLoop
        return this
    }

    fun startTurning(autoTurningTime: Long): ConvenientBanner<T> {
        removeCallbacks(turnToNext)
        turningMillis = autoTurningTime
        postDelayed(turnToNext, autoTurningTime)
        return this
    }
}
