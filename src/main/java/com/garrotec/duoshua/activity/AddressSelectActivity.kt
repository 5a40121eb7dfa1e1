/*
 * Shows region names from a string array resource as a list grouped by initial letter, with a
 * letter bar that jumps to the first entry under the tapped letter. initView loads the names,
 * fillData wraps each one in an AZItemEntity with a one-letter sort key, and the list is sorted by
 * LettersComparator before SelectCityItemAdapter receives it. AZTitleDecoration draws the section
 * headers, and the bar listener asks the adapter for a letter's first position and scrolls there.
 */
package com.garrotec.duoshua.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.view.azlist.AZItemEntity
import com.garrotec.duoshua.view.azlist.AZTitleDecoration
import com.garrotec.duoshua.view.azlist.LettersComparator
import com.garrotec.duoshua.view.azlist.PinyinUtils
import com.garrotec.duoshua.view.azlist.SelectCityItemAdapter
import kotlinx.android.synthetic.main.activity_address_select.*
import java.util.Collections

class AddressSelectActivity : BaseActivity() {


    var cityList = ArrayList<String>()

    override fun initView() {
        title_tv.text="切换地址"
        back.setOnClickListener {
            finish()
        }
        cityList= resources.getStringArray(R.array.region).toList() as ArrayList<String>

        recycler_list.layoutManager=LinearLayoutManager(activity)
        recycler_list.addItemDecoration(AZTitleDecoration(AZTitleDecoration.TitleAttributes(activity)))
        // Sorting happens before the adapter is built, so adapter positions follow the sorted
        // order and entries sharing a letter sit next to each other.
        val sortList=fillData(cityList)
        Collections.sort(sortList, LettersComparator())
        val adapter=SelectCityItemAdapter(sortList,activity)
        recycler_list.adapter=adapter
        bar_list.setOnLetterChangeListener {
            val position: Int = adapter.getSortLettersFirstPosition(it)
            // A result of -1 means no entry has that letter, so the list stays where it is.
            if (position != -1) {
                if (recycler_list.layoutManager is LinearLayoutManager) {
                    val mLayoutManager: LinearLayoutManager = recycler_list.layoutManager as LinearLayoutManager
                    // An offset of 0 puts the entry at the very top of the list, whereas
                    // scrollToPosition only scrolls until the entry is visible.
                    mLayoutManager.scrollToPositionWithOffset(position, 0)
                } else {
                    recycler_list.layoutManager?.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * Builds one entity per name in input order, keeping the full name as value and a single
     * uppercase letter as the sort key.
     */
    private fun fillData(data: List<String>): List<AZItemEntity<String>> {
        val list= mutableListOf<AZItemEntity<String>>()
        data.forEach {
            val entity=AZItemEntity<String>()
            entity.value=it
            // cities whose first character has several readings get a fixed spelling
            var firstSpell = when (it) {
                "厦门市" -> {
                    "xiamen"
                }
                "沈阳市" -> {
                    "shenyang"
                }
                "长沙市" -> {
                    "changsha"
                }
                "长春市" -> {
                    "changchun"
                }
                else ->
                    PinyinUtils.converterToFirstSpell(it)

            }
            // Only the first character is kept and uppercased, so "xiamen" becomes "X". An empty
            // spelling would throw here, so the spelling must have at least one character.
            firstSpell=firstSpell.substring(0,1).toUpperCase()
            entity.sortLetters=firstSpell
            list.add(entity)
        }
        return list
    }

    override fun layout(): Int {
        return R.layout.activity_address_select
    }
}
