/*
 * Builds the five-page home screen, where a bottom tab bar drives a ViewPager of fragments. Tab
 * changes are sent over EventBus so that something else can pause or resume video while page 0 is
 * not shown. Setup also asks the server whether the user is authenticated and starts an update
 * check. Location handling is a chain: permission request, then a GPS check, then polling for a
 * fix, then reverse geocoding whose address is only logged. A refused permission leads to a dialog
 * that opens the system location settings, and returning from that screen requests permission
 * again.
 */
package com.garrotec.duoshua.activity.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.provider.Settings
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.RenZhengBean
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.eventbus.EventBusMessage
import com.garrotec.duoshua.fragment.MyViewDialogFragment
import com.garrotec.duoshua.fragment.home.MainFragment
import com.garrotec.duoshua.fragment.home.MessageFragment
import com.garrotec.duoshua.fragment.home.MineFragment
import com.garrotec.duoshua.fragment.home.SameCityFragment
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.CustomUpdateParser
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.GPSUtils
import com.garrotec.duoshua.utils.ToastUtils
import com.sharedlibrary.custom.log.Log
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xuexiang.xupdate.XUpdate
import kotlinx.android.synthetic.main.activity_home.*
import me.majiajie.pagerbottomtabstrip.NavigationController
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 首页
 */
class HomeActivity : BaseActivity() {
    /**
     * m位置管理者定位
     */
    var locationManager: LocationManager? = null

    /**
     * Ties the settings-screen launch to its result in onActivityResult, so any other request code
     * is ignored there.
     */
    private val REQUEST_LOCATION_PERMISSION_CODE = 100


    /**
     * 获取定位权限
     */
    private fun getPermission() {
        // Both location permissions are requested together, and the single boolean is true only
        // when every one of them was granted.
        RxPermissions(this).request(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe {
            //用户已同意该权限
            if (it) {
                getLocation()
            } else {
                //用户拒绝了该权限
                requestLocation()
            }
        }
    }


    /**
     * 判断gps开启没有
     * 开启显示地址 没开启 提示打开
     */
    private fun getLocation() {
        // Reading a location is attempted only when the provider is on; otherwise the user just
        // sees a toast and nothing retries.
        if (GPSUtils.getInstance(this).isLocationProviderEnabled) {
            showLocationWithToast()
        } else {
            ToastUtils.showToast("需要打开GPS定位")
        }
    }

    /**
     * 定位信息为空时 延迟1秒后重试
     */
    private fun showLocationWithToast() {
        // Polls for a fix: while the location is null, the method reposts itself every 1000 ms on
        // the current thread's looper, with no upper limit on attempts.
        val location = GPSUtils.getInstance(this).location
        if (location == null) {
            Handler().postDelayed({
                showLocationWithToast()
            }, 1000)
            return
        }
        var list: List<Address>? = null
        try {
            //将根据经纬度获取地址,是一个list集合，包含地址详情
            val gc = Geocoder(this)
            //参数是纬度，经度，最多获取的位置数量
            list = gc.getFromLocation(location.latitude, location.longitude, 10)
            if (list != null && list.isNotEmpty()) {
                Log.d("定位信息----" + list[0].getAddressLine(0))
                Log.d("定位信息----" + list[0].adminArea)
                Log.d("定位信息----" + list[0].locality)
                Log.d("定位信息----" + list[0].subLocality)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 弹窗提示打开获取位置的开关
     */
    private fun requestLocation() {
        // The dialog is not cancelable, so the user must press a button. OK opens the system
        // settings, while Cancel only closes the dialog.
        val locDialog = AlertDialog.Builder(this)
            .setMessage("本应用需要获取地理位置，请打开获取位置的开关")
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                gotoSysLocationSettingsPage()
            }.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }.create()
        locDialog.show()
    }

    /**
     * 用户拒绝后，跳转至系统设置页
     */
    private fun gotoSysLocationSettingsPage() {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        // Started for a result so that coming back from the settings screen reaches
        // onActivityResult. The result code itself is never looked at.
        startActivityForResult(intent, REQUEST_LOCATION_PERMISSION_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requests permission again after settings closes. If it is still refused, the explanation
        // dialog appears again, so the loop repeats until the user grants or cancels.
        if (requestCode == REQUEST_LOCATION_PERMISSION_CODE) {
            //判断权限
            getPermission()
        }
    }

    /**
     * 获取gps状态
     */
    private fun checkGPS() {
        // Checks the GPS provider specifically before asking for permission; when it is off, the
        // user is sent straight to the settings dialog.
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
            //判断权限
            getPermission()
        } else {
            requestLocation()
        }
    }

    /**
     * 判断认证没有弹窗提示
     */
    private fun checkRenzheng() {
        // Sends the common parameters as JSON to the auth endpoint, tagged with command 998 and
        // without a progress dialog.
        var parameter = CommonJson.getPublicPara()
        val gank =
            object : TypeToken<ResponModel<RenZhengBean>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build<Any>().type(gank).isShowDialog(false)
                .json(parameter.toString()).context(activity).command(998),
            "/api/sign/UserIsAuth"
        ) { _, result ->
            if ((result as RenZhengBean).is_auth != 1) {
                // The callback casts the result to RenZhengBean. Any is_auth value other than 1,
                // such as 0, shows the authentication hint under the tag "mdf".
                val mdf = MyViewDialogFragment(activity, MyViewDialogFragment.ACTION_USER_HINT_RENZHENG)
                mdf.show(supportFragmentManager, "mdf")
            }
        }
    }

    override fun layout(): Int {
        return R.layout.activity_home
    }

    var listFragment = ArrayList<Fragment>()
    override fun initView() {
        // The auth check and the update check both start before the tabs are built, and their
        // results arrive later through callbacks.
        checkRenzheng()

        XUpdate.newBuild(activity)
            .updateUrl("/api/toApp/appversion")
            .isWifiOnly(false)
            .updateParser(CustomUpdateParser())
            .update()

        // Fragment order must match tab order. Index 2 is an empty plain Fragment that pairs with
        // the icon-only middle tab.
        listFragment.add(MainFragment())
        listFragment.add(SameCityFragment())
        listFragment.add(Fragment())
        listFragment.add(MessageFragment())
        listFragment.add(MineFragment())
        val navigationController: NavigationController =
            tabView.custom().addItem(newItem("首页")).addItem(newItem("同城"))
                .addItem(newIconItem(R.mipmap.icon_home_tab_only_icon)).addItem(newItem("消息"))
                .addItem(newItem("我")).build()
        // Pages come straight from listFragment by position, so the page count is its size, 5.
        viewPagerHome.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return listFragment[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return listFragment.size
            }
        }
        // Links the tabs and the pager, so selecting a tab changes the page and swiping a page
        // changes the selected tab.
        navigationController.setupWithViewPager(viewPagerHome)
        // With five pages, a limit of 6 keeps every fragment alive off-screen instead of
        // recreating it on each swipe.
        viewPagerHome.offscreenPageLimit = 6
        navigationController.addTabItemSelectedListener(object : OnTabItemSelectedListener {
            override fun onSelected(index: Int, old: Int) {
                // Leaving page 0 posts a status message carrying true, while returning to page 0
                // posts only the update constant. For example, going from tab 0 to 3 posts true,
                // and going from 3 back to 0 posts the update constant.
                if (index != 0) {
                    EventBus.getDefault()
                        .post(
                            EventBusMessage(
                                EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS,
                                true
                            )
                        )
                } else {
                    EventBus.getDefault()
                        .post(
                            EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_UPDATE
                        )
                }
            }

            // Tapping the tab that is already selected does nothing.
            override fun onRepeat(index: Int) {

            }

        })
        viewPagerHome.currentItem = 0

    }

    private fun newItem(text: String): BaseTabItem {
        return OnlyTextTab(this, text)
    }

    private fun newIconItem(resid: Int): BaseTabItem {
        val onlyIconItemView = OnlyIconItemView(this)
        // The same resource is used for the normal and selected states, so the middle icon looks
        // the same when selected.
        onlyIconItemView.initialize(resid, resid)
        return onlyIconItemView
    }

    @Subscriber
    fun switchAsk(eventBusMessage: EventBusMessage) {
        // Replies to a query sent elsewhere using the same meaning as onSelected: false while page
        // 0 is showing, true on any other page.
        when (eventBusMessage.type) {
            EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_ASK_HOME -> {
                //当前在首页标签时回复false 否则回复true
                if (viewPagerHome.currentItem == 0) {
                    EventBus.getDefault()
                        .post(EventBusMessage(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS, false))
                } else {
                    EventBus.getDefault()
                        .post(
                            EventBusMessage(
                                EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS,
                                true
                            )
                        )
                }
            }
        }
    }

}
