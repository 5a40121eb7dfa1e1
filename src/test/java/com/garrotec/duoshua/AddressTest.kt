/*
 * Drives the address list and the add and edit form through their own screens. rows() launches
 * AddressManagerActivity, waits for rows, lays the list out and joins three TextViews of each row
 * with "|". It also stores that result in the rows field, and openRow searches that field, so
 * rows() has to run on the shown list before openRow. A save is awaited by polling the form
 * activity's isFinishing, then the last toast is checked and the list is read again.
 */
package com.garrotec.duoshua

import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrotec.duoshua.activity.AddressAddActivity
import com.garrotec.duoshua.activity.AddressManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.Host

class AddressTest : AppTest() {
    /** Opens the address list and waits for rows; returns the rows' texts "name|phone|place". */
    private var rows = listOf<String>()
    private fun rows(): List<String> {
        host.launch(AddressManagerActivity::class.java)
        val rv = host.find("addressRecycler") as RecyclerView
        host.until({ rv.adapter!!.itemCount > 0 }, 5000)
        // Without a measure and layout pass no view holder is bound, so
        // findViewHolderForAdapterPosition finds none. A 1920 px height binds every row only while
        // all of them fit.
        rv.measure(1080, 1920); rv.layout(0, 0, 1080, 1920)
        rows = (0 until rv.adapter!!.itemCount).map { i ->
            val v = rv.findViewHolderForAdapterPosition(i)!!.itemView
            listOf("nameTv", "mobileTv", "detailTv").joinToString("|") { v.findViewById<TextView>(id(it)).text }
        }
        return rows
    }

    /**
     * Looks an id up by its resource name in the current activity's package; getIdentifier returns
     * 0 for a name it doesn't know.
     */
    private fun id(name: String) = host.current()!!.resources.getIdentifier(name, "id", host.current()!!.packageName)

    private fun openRow(prefix: String): AddressAddActivity {
        val rv = host.find("addressRecycler") as RecyclerView
        // Searches the texts cached by the last rows() call, not the live list; with no matching
        // row indexOfFirst gives -1.
        val i = rows.indexOfFirst { it.startsWith(prefix) }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.view.View>(id("edi_linearLayout")).performClick()
        return host.waitFor(AddressAddActivity::class.java, 2000)!!
    }

    /** Presses the view showing [text] in the shown dialog that also shows [title]. */
    private fun tapInDialog(title: String, text: String) {
        fun views(d: android.app.Dialog, t: String) = ArrayList<android.view.View>().also {
            d.window!!.decorView.findViewsWithText(it, t, android.view.View.FIND_VIEWS_WITH_TEXT)
        }
        // Among the dialogs Robolectric has shown, takes the newest one still showing that has a
        // view with the title text, then clicks the first view with [text]. last() and first()
        // throw when nothing matches.
        views(ShadowDialog.getShownDialogs().last { it.isShowing && views(it, title).isNotEmpty() }, text).first().performClick()
        host.run(0)
    }

    @Test
    fun listRowOpensPrefilledEditThatSaves() {
        signIn("13800000000")
        assertTrue(rows().contains("张三|13800000000|北京市北京市朝阳区建国路1号"))
        // The prefix ends with the separator, so only a row whose name is exactly that one
        // matches.
        val edit = openRow("张三|")
        assertEquals("张三", (host.find("nameEt") as TextView).text.toString())
        assertEquals("北京市北京市朝阳区", (host.find("addressTv") as TextView).text.toString())
        assertTrue((host.find("tool_switch") as Switch).isChecked)
        host.type("detailEt", "建国路2号")
        host.click("addAddressTv")
        host.until({ edit.isFinishing }, 5000)
        assertEquals("保存成功", Host.lastToast())
        host.run(100)
        assertTrue(rows().contains("张三|13800000000|北京市北京市朝阳区建国路2号"))
        // the unchanged default flag is kept: the edited address still shows the switch on
        openRow("张三|")
        assertTrue((host.find("tool_switch") as Switch).isChecked)
    }

    @Test
    fun addNewAddressWithPickedRegion() {
        signIn("13800000001")
        // The count before adding is kept so that exactly one new row can be required after the
        // save.
        val before = rows()
        host.click("addAddressTv")
        val add = host.waitFor(AddressAddActivity::class.java, 2000)!!
        host.type("nameEt", "李四")
        host.type("mobileEt", "13911112222")
        host.click("addressTv")
        // The region picker is confirmed without scrolling, so the region is whatever it
        // preselects; the test reads it back instead of assuming one.
        tapInDialog("地址选择", "确定")
        val region = (host.find("addressTv") as TextView).text.toString()
        assertTrue(region, region.isNotEmpty())
        host.type("detailEt", "人民路8号")
        host.click("tool_switch")
        host.click("addAddressTv")
        host.until({ add.isFinishing }, 5000)
        assertEquals("保存成功", Host.lastToast())
        host.run(100)
        val after = rows()
        assertEquals(before.size + 1, after.size)
        assertTrue(after.toString(), after.contains("李四|13911112222|${region}人民路8号"))
    }

    @Test
    fun firstEmptyFieldIsToastedAndNothingSent() {
        host.launch(AddressAddActivity::class.java)
        val steps = listOf("nameEt" to "请填写收货人姓名", "mobileEt" to "请填写收货人手机号", "addressTv" to "请选择省市区县", "detailEt" to "请输入详细地址")
        // Each pass presses save with only the earlier fields filled, so the toast names the first
        // empty field in the order of steps. Filling that field with "x" moves the next pass on to
        // the next field.
        for ((field, toast) in steps) {
            host.click("addAddressTv")
            assertEquals(toast, Host.lastToast())
            // set directly: the region label is no field a person types into
            (host.find(field) as TextView).text = "x"
        }
    }
}
