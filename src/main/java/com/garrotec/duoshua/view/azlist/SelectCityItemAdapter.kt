/*
 * Binds each entry's city name to a row and exposes entry letters to AZTitleDecoration and to the
 * letter bar's jump lookup. Both the group titles and the first-position search assume entries
 * sharing a letter are adjacent, as sorting with LettersComparator leaves them.
 */
package com.garrotec.duoshua.view.azlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.R

// City list sorted by letter; AZTitleDecoration reads each row's letter from it.
class SelectCityItemAdapter(
    private val mDataList: List<AZItemEntity<String>>,
    private val mContext: Context
) : RecyclerView.Adapter<SelectCityItemAdapter.ItemHolder>() {

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cityName: TextView = itemView.findViewById(R.id.city_name_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Inflated without attaching; RecyclerView adds the row itself.
        return ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.v_item_select_city, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.cityName.text = mDataList[position].value
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun getSortLetters(position: Int): String? {
        // Out-of-range positions, including NO_POSITION, give null, so the decoration draws no
        // title for them.
        if (position < 0 || position >= mDataList.size) return null
        return mDataList[position].sortLetters
    }

    // Position of the first entry under the letter, or -1 when none has it.
    fun getSortLettersFirstPosition(letters: String): Int {
        // A linear scan, first match wins; the compare is exact and case-sensitive, so "a" does
        // not find "A".
        for (i in mDataList.indices) {
            if (mDataList[i].sortLetters == letters) {
                return i
            }
        }
        return -1
    }
}
