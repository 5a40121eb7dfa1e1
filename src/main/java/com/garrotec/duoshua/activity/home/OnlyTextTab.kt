/*
 * A bottom-tab item that shows only text. It inflates its layout into itself, keeps the title
 * view, and marks selection only by switching between two text colours. The icon and badge
 * callbacks do nothing.
 */
package com.garrotec.duoshua.activity.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.TextView
import com.garrotec.duoshua.R
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

//只显示文字的底部标签
class OnlyTextTab(private val mContext: Context, title: String) : BaseTabItem(mContext) {
    /**
     * Set once in init after inflation; every later member reads it.
     */
    private val mTitle: TextView

    init {
        LayoutInflater.from(mContext).inflate(R.layout.item_only_text, this, true)
        mTitle = findViewById(R.id.title)
        mTitle.text = title
    }

    /**
     * 选中的变化
     *
     * @param checked
     */
    override fun setChecked(checked: Boolean) {
        // The tab bar calls this when selection changes: true gives the selected colour and false
        // gives the unselected colour.
        mTitle.setTextColor(if (checked) mContext.resources.getColor(R.color.home_tab_select_text_color) else mContext.resources.getColor(
            R.color.home_tab_unselect_text_color
        ))
    }

    //设置图标
    override fun setDefaultDrawable(drawable: Drawable) {}
    override fun setSelectedDrawable(drawable: Drawable) {}
    override fun setTitle(title: String) {
        mTitle.text = title
    }

    /**
     * Reads the text the view currently shows, so it reflects any earlier setTitle call.
     */
    override fun getTitle(): String {
        return mTitle.text.toString()
    }

    //不需要可以为空
    override fun setHasMessage(hasMessage: Boolean) {}

    //不需要可以为空
    override fun setMessageNumber(number: Int) {}

}
