/*
 * A bottom-bar tab that shows only an icon. It inflates its layout into itself and keeps a default
 * and a checked drawable. It swaps the ImageView between the two as the checked state changes.
 * Drawables can arrive as resource ids through initialize or as objects through the two setters,
 * in any order, because each of these repaints only when it matches the current state. Message
 * badges are not drawn.
 */
package com.garrotec.duoshua.activity.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import com.garrotec.duoshua.R

//只显示图标的底部标签
class OnlyIconItemView(private val mContext: Context) : BaseTabItem(mContext) {
    private val mIcon: ImageView
    private var mDefaultDrawable: Drawable? = null
    private var mCheckedDrawable: Drawable? = null
    private var mTitle = ""
    /**
     * Starts false, so the default drawable shows until setChecked(true).
     */
    private var mChecked = false

    init {
        LayoutInflater.from(mContext).inflate(R.layout.v_item_only_icon, this, true)
        mIcon = findViewById(R.id.only_icon_iv)
    }

    fun initialize(drawableRes: Int, checkedDrawableRes: Int) {
        mDefaultDrawable = mContext.resources.getDrawable(drawableRes)
        mCheckedDrawable = mContext.resources.getDrawable(checkedDrawableRes)
        mIcon.setImageDrawable(if (mChecked) mCheckedDrawable else mDefaultDrawable)
    }

    override fun setChecked(checked: Boolean) {
        mChecked = checked
        mIcon.setImageDrawable(if (checked) mCheckedDrawable else mDefaultDrawable)
    }

    override fun setDefaultDrawable(drawable: Drawable) {
        mDefaultDrawable = drawable
        // While checked, the checked icon stays on screen; the new default appears only after
        // setChecked(false).
        if (!mChecked) mIcon.setImageDrawable(drawable)
    }

    override fun setSelectedDrawable(drawable: Drawable) {
        mCheckedDrawable = drawable
        if (mChecked) mIcon.setImageDrawable(drawable)
    }

    // The title is kept but not shown: this tab shows only its icon.
    override fun setTitle(title: String) {
        mTitle = title
    }

    override fun getTitle(): String {
        return mTitle
    }

    /**
     * Badge calls are accepted and ignored, here and in setMessageNumber.
     */
    override fun setHasMessage(hasMessage: Boolean) {}

    override fun setMessageNumber(number: Int) {}
}
