/*
 * Shows a task screen built from three independent posts through ModelSuperImpl, all fired by
 * loadData on every resume. The first fills a RecyclerView of ad tasks, the second fills the
 * points, monthly and weekly sign-in counts and seven day tiles, and the third stores a status
 * record that drives the status image and the hand gif. The callbacks may arrive in any order, and
 * each writes only its own views or fields. Tapping an unfinished row asks the server through
 * checkEnableTask, saves that row's ad, ab_type and name in fields, and opens CSJADActivity with
 * them. Tapping the status image while the status is "-1" calls finishTask, which reloads
 * everything on success.
 */
package com.garrotec.duoshua.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.entity.AbIsFinsh
import com.garrotec.duoshua.entity.AdBean
import com.garrotec.duoshua.entity.TaskBean
import com.garrotec.duoshua.entity.TaskListBean
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.NetWorkListener
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import com.moving.kotlin.frame.ext.loadImage
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zj.zjsdk.ad.ZjRewardVideoAd
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

class TaskActivity : BaseActivity() {

    /**
     * The adapter is built on this exact list instance at the CommonAdapter call in initView, so
     * its contents must be changed in place; assigning a new list here would never reach the
     * adapter.
     */
    private val mData= ArrayList<AdBean>()
    /**
     * Null until initView runs; the list callback uses ?. so a response arriving earlier still
     * fills mData but triggers no redraw.
     */
    private var mAdapter:CommonAdapter<AdBean>?=null
    /**
     * Last record from newfishlist, kept so the status image's click handler can read it later;
     * while null, the "-1" check there evaluates to false and the tap does nothing.
     */
    var mParentData:TaskListBean?=null

    /**
     * Issues three posts tagged 997, 1002 and 66, each with its own listener and no ordering
     * between them; it runs from onResume, from finishTask and from updateData.
     */
    private fun loadData() {
        // Public parameters plus the cached user's phone and type 1 form the task-list request
        // body.
        var params = CommonJson.getPublicPara()
        params?.put("mobile", CacheUtil.getUser()?.phone)
        params?.put("type",1)
        val action="/zodiac/api/task/tasklist"
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<List<AdBean>>>()
                .type(object : TypeToken<ResponModel<List<AdBean>>>() {
                }.type)
                .json(params.toString())
                .context(getActivity())
                .command(997),
                action,
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        // mData is the adapter's own backing list: each answer replaces the rows
                        // as it is shown, so reloads that overlap don't add them twice. The result
                        // is cast unchecked to the list type declared in the TypeToken above.
                        mData.clear()
                        mData.addAll(result as List<AdBean>)
                        mAdapter?.notifyDataSetChanged()
                    }
                })

        // This request sends only the public parameters, without a mobile number, and expects a
        // TaskBean with points, a monthly total and a week list.
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<TaskBean>>()
                .type(object : TypeToken<ResponModel<TaskBean>>() {
                }.type)
                .json(CommonJson.getPublicPara().toString())
                .context(getActivity())
                .command(1002),
             "/api/guanggao/getGuanggaoList",
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        var taskBean=result as TaskBean
                        findViewById<TextView>(R.id.integral).text = taskBean.integral.toString()
                        // Shows the month's sign-in total from the server; the weekly figure below
                        // is computed locally instead.
                        findViewById<TextView>(R.id.signDay).text = "本月已签到" + taskBean.total.toString() + "天"
                        var list=taskBean.week_list
                        // Counts week entries whose type is 1; for types [1,1,0,1,0,0,0] count
                        // becomes 3 and the text reads 本周已签到3天.
                        var count=0
                        for(item in list){
                            if(item.type==1){
                                count++
                            }
                        }
                        findViewById<TextView>(R.id.count).text = "本周已签到" + count.toString() + "天"
                        // The weekly count line updates for a list of any length, but the seven
                        // tiles only change when exactly seven entries arrive.
                        updateUI(taskBean.week_list)
                    }
                })


        // Status request carries the phone number but no type field, unlike the task-list request.
        var statusParams = CommonJson.getPublicPara()
        statusParams?.put("mobile", CacheUtil.getUser()?.phone)
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<TaskListBean>>()
                .json(statusParams.toString())
                .context(getActivity())
                .command(66)
                .type(object : TypeToken<ResponModel<TaskListBean>>() {
                }.type),
                "/zodiac/api/task/newfishlist",
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        mParentData=result as TaskListBean
                        updateStatus(mParentData!!)

                    }
                })
    }

    /**
     * Maps three status strings to three images; the hand gif is visible only for "-1", the one
     * state where tapping iv_status calls finishTask. Any other value leaves the previous image
     * and gif visibility untouched.
     */
    fun updateStatus(taskStatus:TaskListBean){
        if (taskStatus.status.equals("-1")) {
            findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.mipmap.icon_sign_stauts_1)
            findViewById<ImageView>(R.id.gif).visibility = View.VISIBLE
        } else if (taskStatus.status.equals("-2")) {
            findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.mipmap.icon_sign_stauts_0)
            findViewById<ImageView>(R.id.gif).visibility = View.GONE
        } else if (taskStatus.status.equals("1")) {
            findViewById<ImageView>(R.id.iv_status)
                .setImageResource(R.mipmap.icon_sign_stauts_2)
            findViewById<ImageView>(R.id.gif).visibility = View.GONE
        }
    }

    // Marks each day of the week as signed or not; expects exactly seven entries
    private fun updateUI(list: List<AbIsFinsh>) {
        // Any exception thrown while setting tiles is swallowed, so tiles already set keep their
        // new look and later ones keep their old look.
        try {
            // A list of any other size leaves all seven tiles as they were from the last update.
            if(list.size==7){
                // Index 0 drives oneLayout through index 6 driving sevenLayout; type 1 gives the
                // selected background with white text, any other type gives the unselected
                // background with grey text.
                if(list.get(0).type==1){
                    findViewById<RelativeLayout>(R.id.oneLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.oneLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.oneLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.oneLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(1).type==1){
                    findViewById<RelativeLayout>(R.id.twoLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.twoLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.twoLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.twoLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(2).type==1){
                    findViewById<RelativeLayout>(R.id.threeLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.threeLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.threeLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.threeLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(3).type==1){
                    findViewById<RelativeLayout>(R.id.fourLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.fourLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.fourLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.fourLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(4).type==1){
                    findViewById<RelativeLayout>(R.id.fiveLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.fiveLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.fiveLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.fiveLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(5).type==1){
                    findViewById<RelativeLayout>(R.id.sixLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.sixLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.sixLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.sixLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
                if(list.get(6).type==1){
                    findViewById<RelativeLayout>(R.id.sevenLayout).setBackgroundResource(R.mipmap.icon_task_week_select)
                    findViewById<TextView>(R.id.sevenLayoutText).setTextColor(resources.getColor(R.color.white))
                }else{
                    findViewById<RelativeLayout>(R.id.sevenLayout).setBackgroundResource(R.mipmap.icon_task_week_unselect)
                    findViewById<TextView>(R.id.sevenLayoutText).setTextColor(resources.getColor(R.color.c_8A8A8A))
                }
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Reloading on every resume refreshes the rows' finish flags and the status after returning
     * from CSJADActivity.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    var clickEnableTask=true

    /**
     * Posts the phone number to clickfinsh; on success it shows a claimed toast and reloads, so
     * the new status replaces the "-1" image and hides the gif.
     */
    private fun finishTask() {
        var params = CommonJson.getPublicPara()
        params?.put("mobile", CacheUtil.getUser()?.phone)
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<String>>()
                .json(params.toString())
                .context(getActivity())
                .command(63)
                .type(object : TypeToken<ResponModel<String>>() {
                }.type),
                "/zodiac/api/task/clickfinsh",
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        ToastUtils.showToast("任务已领取")
                        loadData()
                    }
                })
    }

    override fun initView() {
        var gifImageView=findViewById<ImageView>(R.id.gif)
        // loadImage puts the hand resource into the gif view once; updateStatus only toggles that
        // view's visibility afterwards.
        loadImage(gifImageView,R.mipmap.hand)
        findViewById<ImageView>(R.id.backView).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_status).setOnClickListener {
            // Only status "-1" triggers the claim; "-2", "1" or a record not yet loaded make the
            // tap do nothing.
            if(mParentData?.status.equals("-1")){
                finishTask()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getActivity())

        // Rows are bound from mData through item_task_layout; every rebind reruns convert,
        // including the click listener below.
        mAdapter=object :CommonAdapter<AdBean>(getActivity(),R.layout.item_task_layout,mData){
            override fun convert(holder: ViewHolder, item: AdBean, position: Int) {
                holder?.setText(R.id.tv_name,item?.name)
                // The row hint is the task's points value followed by 积分.
                holder?.setText(R.id.hint,item?.integral.toString()+"积分")
                // finsh equal to 1 gives the completed label, grey text and the selected
                // background; any other value shows the to-do label.
                if(item?.finsh==1){
                    holder?.setText(R.id.status,"已完成")
                    holder?.setTextColor(R.id.status,resources.getColor(R.color.c_333333B3))
                    holder?.setBackgroundRes(R.id.status,R.drawable.bg_task_item_select)
                }else{
                    holder?.setText(R.id.status,"去完成")
                    holder?.setTextColor(R.id.status,resources.getColor(R.color.c_333333))
                    holder?.setBackgroundRes(R.id.status,R.drawable.bg_task_item_unselect)
                }
                // Positions 0 to 5 get six distinct icons, and any later position reuses the first
                // one, so row 6 and row 7 both show icon_task_one.
                if(position == 0){
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_one)
                } else if (1 == position) {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_two)
                } else if (2 == position) {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_three)
                } else if (3 == position) {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_four)
                } else if (4 == position) {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_five)
                } else if (5 == position) {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_six)
                } else {
                    holder?.setImageResource(R.id.iv, R.mipmap.icon_task_one)
                }
                // Finished rows only show a wait toast; an unfinished row proceeds only while
                // clickOutTime is true, and the flag is cleared before the request so a second tap
                // while it is pending gets the toast instead.
                holder?.setOnClickListener(R.id.status){
                    if(item?.finsh==1){
                        ToastUtils.showToast("请稍后点击")
                    }else{
                        if(clickOutTime){
                            clickOutTime=false
                            checkEnableTask(item)
                        }else{
                            ToastUtils.showToast("请稍后点击")
                        }
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
    }

    /**
     * Set back to true only inside the isTask success callback, so until that callback runs every
     * row tap shows the wait toast.
     */
    var clickOutTime=true

    // Asks the server whether the task can be started, then opens the ad page for it
    internal fun checkEnableTask(item: AdBean) {

        // The isTask check sends only the public parameters; the row's own values are not part of
        // this request.
        var params = CommonJson.getPublicPara()

        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<String>>()
                .type(object : TypeToken<ResponModel<String>>() {
                }.type)
                .isShowDialog(true)
                .json(params.toString())
                .context(getActivity())
                .command(9999),
                "/api/Tonews/isTask",
                    object : NetWorkListener {
                        override fun onNetCallBack(command: Int, result: Any?) {
                            // Saved in fields rather than only passed along, so updateData can
                            // later send the same task's identifiers.
                            paramsid = item.ad
                            paramsab_type = item.ab_type
                            paramsname = item.name
                            // The extras "id", "ab_type" and "name" carry the chosen row's ad,
                            // ab_type and name to CSJADActivity.
                            var intent = Intent(getActivity(), CSJADActivity::class.java)
                            intent.putExtra("id", paramsid)
                            intent.putExtra("ab_type", paramsab_type)
                            intent.putExtra("name", paramsname)
                            startActivity(intent)
                            // Re-enabled only after the ad page is started, which keeps one isTask
                            // request in flight at a time.
                            clickOutTime=true
                        }
                    })
    }

    /**
     * These three hold the last row accepted by checkEnableTask; they stay 0, 0 and an empty name
     * until the first successful check.
     */
    var paramsid: Int = 0
    var paramsab_type: Int = 0
    var paramsname: String = ""
    var zjRewardVideoAd: ZjRewardVideoAd? = null

    /**
     * Sends the saved task fields with the phone number and type 1, passing paramsid twice, as id
     * and as tablead, and reloads the whole screen when the server answers.
     */
    private fun updateData() {
        var params = CommonJson.getPublicPara()
        params?.put("id", paramsid)
        params?.put("ab_type", paramsab_type)
        params?.put("name", paramsname)
        params?.put("mobile", CacheUtil.getUser()?.phone)
        params?.put("tablead", paramsid)
        params?.put("type", 1)
        ModelSuperImpl.netWork()
            .gankPost(ParamsBuilder.build<ResponModel<String>>()
                .type(object : TypeToken<ResponModel<String>>() {
                }.type)
                .json(params.toString())
                .context(getActivity())
                .command(9995),
                "/zodiac/api/task/taskreceive",
                object : NetWorkListener {
                    override fun onNetCallBack(command: Int, result: Any?) {
                        loadData()
                    }
                })
    }

    /**
     * Supplies activity_task, the layout whose views all the findViewById calls in this class look
     * up.
     */
    override fun layout(): Int {
        return R.layout.activity_task
    }
}
