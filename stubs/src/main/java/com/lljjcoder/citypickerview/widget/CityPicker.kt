// Stand-in for citypickerview's CityPicker (com.lljjcoder.citypickerview.widget), written from this
// app's caller (AddressAddActivity): a bottom dialog with province / city / district wheels over
// the small table in RegionData.kt; confirm hands province, city, district and postcode to the
// OnCityItemClickListener.
package com.lljjcoder.citypickerview.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

class CityPicker private constructor(private val builder: Builder) {

    fun interface OnCityItemClickListener {
        fun onSelected(citySelected: Array<String>)
    }

    private class District(val name: String, val postcode: String)
    private class City(val name: String) { val districts = ArrayList<District>() }
    private class Province(val name: String) { val cities = ArrayList<City>() }

    private val provinces = ArrayList<Province>()
    private var listener: OnCityItemClickListener? = null
    private val context = builder.context
    private val provincePicker = NumberPicker(context)
    private val cityPicker = NumberPicker(context)
    private val districtPicker = NumberPicker(context)
    private val dialog = Dialog(context)

    init {
        // Only the districts listed in RegionData.kt can be picked here, while the library's
        // picker offers the whole country's provinces, cities and districts.
        for (line in REGION_DATA.lines()) {
            val parts = line.trim().split("|")
            if (parts.size != 4) continue
            val province = provinces.lastOrNull()?.takeIf { it.name == parts[0] }
                ?: Province(parts[0]).also { provinces.add(it) }
            val city = province.cities.lastOrNull()?.takeIf { it.name == parts[1] }
                ?: City(parts[1]).also { province.cities.add(it) }
            city.districts.add(District(parts[2], parts[3]))
        }
        dialog.setContentView(createContent())
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()

    private fun createContent(): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor))
        val cancel = barText("取消", Color.parseColor(builder.cancelTextColor))
        val title = barText(builder.title, builder.textColor)
        title.gravity = Gravity.CENTER
        val confirm = barText("确定", Color.parseColor(builder.confirmTextColor))
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(confirm)
        root.addView(bar)

        val wheels = LinearLayout(context)
        // visibleItemsCount only sets the wheel height in this stub, because a NumberPicker always
        // draws three rows; the library's wheels show that many items.
        val wheelHeight = builder.visibleItemsCount * dp(builder.textSize + 2 * builder.itemPadding)
        for (picker in listOf(provincePicker, cityPicker, districtPicker)) {
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // NumberPicker has no text size or color setter below Android 10, so on older devices
            // textSize and textColor leave the wheels at the platform look in this stub, unlike
            // the library's own wheels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, builder.textSize.toFloat(), context.resources.displayMetrics
                )
                picker.setTextColor(builder.textColor)
            }
            wheels.addView(picker, LinearLayout.LayoutParams(0, wheelHeight, 1f))
        }
        if (builder.onlyShowProvinceAndCity) districtPicker.visibility = View.GONE
        root.addView(wheels)

        fill(provincePicker, provinces.map { it.name }, builder.provinceCyclic)
        showCities()
        provincePicker.setOnValueChangedListener { _, _, _ -> showCities() }
        cityPicker.setOnValueChangedListener { _, _, _ -> showDistricts() }

        cancel.setOnClickListener { dialog.dismiss() }
        confirm.setOnClickListener {
            val province = provinces[provincePicker.value]
            val city = province.cities[cityPicker.value]
            val district = city.districts[districtPicker.value]
            dialog.dismiss()
            listener?.onSelected(
                arrayOf(
                    province.name, city.name,
                    if (builder.onlyShowProvinceAndCity) "" else district.name, district.postcode
                )
            )
        }
        return root
    }

    private fun barText(text: String, color: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize.toFloat())
        view.setPadding(dp(16), dp(builder.itemPadding), dp(16), dp(builder.itemPadding))
        return view
    }

    private fun fill(picker: NumberPicker, names: List<String>, cyclic: Boolean) {
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = names.size - 1
        picker.displayedValues = names.toTypedArray()
        picker.value = 0
        picker.wrapSelectorWheel = cyclic
    }

    private fun showCities() {
        fill(cityPicker, provinces[provincePicker.value].cities.map { it.name }, builder.cityCyclic)
        showDistricts()
    }

    private fun showDistricts() {
        val city = provinces[provincePicker.value].cities[cityPicker.value]
        fill(districtPicker, city.districts.map { it.name }, builder.districtCyclic)
    }

    fun show() {
        dialog.show()
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    class Builder(context: Context?) {
        internal val context: Context = requireNotNull(context) { "CityPicker needs a context" }
        internal var textSize = 18
        internal var title = ""
        internal var titleBackgroundColor = "#FFFFFF"
        internal var confirmTextColor = "#000000"
        internal var cancelTextColor = "#000000"
        internal var textColor = Color.BLACK
        internal var provinceCyclic = false
        internal var cityCyclic = false
        internal var districtCyclic = false
        internal var visibleItemsCount = 5
        internal var itemPadding = 5
        internal var onlyShowProvinceAndCity = false

        fun textSize(textSize: Int): Builder { this.textSize = textSize; return this }
        fun title(title: String): Builder { this.title = title; return this }
        fun titleBackgroundColor(color: String): Builder { titleBackgroundColor = color; return this }
        fun confirTextColor(color: String): Builder { confirmTextColor = color; return this }
        fun cancelTextColor(color: String): Builder { cancelTextColor = color; return this }
        fun textColor(color: Int): Builder { textColor = color; return this }
        fun provinceCyclic(cyclic: Boolean): Builder { provinceCyclic = cyclic; return this }
        fun cityCyclic(cyclic: Boolean): Builder { cityCyclic = cyclic; return this }
        fun districtCyclic(cyclic: Boolean): Builder { districtCyclic = cyclic; return this }
        fun visibleItemsCount(count: Int): Builder { visibleItemsCount = count; return this }
        fun itemPadding(padding: Int): Builder { itemPadding = padding; return this }
        fun onlyShowProvinceAndCity(only: Boolean): Builder { onlyShowProvinceAndCity = only; return this }
        fun build(): CityPicker = CityPicker(this)
    }
}
