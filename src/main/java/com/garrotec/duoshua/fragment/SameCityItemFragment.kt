/*
 * Shows a two-column grid of city video cards that are loaded page by page from the server, with
 * an auto-rotating image banner inserted above the grid. lazyInit wires up the LoadSir status
 * view, the header, the adapter, the item spacing and the refresh listeners, requests the first
 * page, and then sets up the banner. loadData posts the current page and type and appends the
 * results to mData, which the adapter reads directly. Refresh clears mData and returns to page 1,
 * while load-more advances page. An empty page turns load-more off.
 */
package com.garrotec.duoshua.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadSir
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.showEmpty
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.BannerData
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.GridItemDecoration
import com.garrotec.duoshua.utils.dp2px
import com.makeramen.roundedimageview.RoundedImageView
import com.moving.kotlin.frame.ext.dip2px
import com.moving.kotlin.frame.ext.loadImage
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.same_city_item_fragment.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

/**
 * 同城item
 */
class SameCityItemFragment : BaseFragment() {
    private var mHeaderView: View ?=null
    var headBanner: ConvenientBanner<BannerData>?=null
    private var mAdapter: CommonAdapter<TCVideoInfo>?=null
    /**
     * Read from the "type" argument, and stays 0 when there are no arguments or the key is absent.
     * It is sent with every request and passed on when a card is opened.
     */
    var type = 0
    /**
     * Starts at 1. Load-more increments it before its request, and refresh and reload reset it to
     * 1.
     */
    var page = 1
    /**
     * Backs the adapter directly, so appending to it and calling notifyDataSetChanged is how new
     * cards appear.
     */
    private var mData= ArrayList<TCVideoInfo>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.same_city_item_fragment,container,false)
    }

    override fun lazyInit() {
        arguments?.let {
            type = it.getInt("type")
        }
        // Wraps refreshLayout so that it can show the empty or success state. A reload restarts
        // from page 1.
        loadService = LoadSir.getDefault().register(refreshLayout, object : Callback.OnReloadListener {
            override fun onReload(v: View) {
                page = 1
                loadData()
            }
        })
        // Inflated without a parent, then added as the first child of the fragment's root, which
        // is cast to ViewGroup, so the banner sits above the list.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.headerview_banner_layout, null)
        (requireView() as ViewGroup).addView(mHeaderView, 0)
        // Half of the screen width minus 24dp. For example, on a 1080px-wide screen at density 3,
        // 24dp is 72px, so the width is (1080 - 72) * 0.5 = 504px. It is null when the context is
        // missing.
        var itemWidth=context?.dp2px(24)?.let { context?.resources?.displayMetrics?.widthPixels?.minus(it)}?.times(0.5)
        // 1.3 times the width, so 504px gives 655.2, which toInt later truncates to 655.
        var itemHeight=itemWidth?.times(1.3)
        recyclerView.layoutManager = GridLayoutManager(activity,2)
        mAdapter = object : CommonAdapter<TCVideoInfo>(activity,  R.layout.item_main_samecity_layout,mData) {
            override fun convert(holder: ViewHolder, item: TCVideoInfo, position: Int) {

                var rootView = holder.getView<View>(R.id.rootView) as LinearLayout
                val params= rootView.layoutParams
                // Throws if itemWidth was null because there was no context when lazyInit ran.
                params.width= itemWidth!!.toInt()
                params.height= itemHeight!!.toInt()
                rootView.layoutParams=params
                val pic=holder.getView<RoundedImageView>(R.id.pic)
                loadImage(pic,item.cover_img)
                holder.setText(R.id.title,item.nickname)
                val userHead = holder.getView<CircleImageView>(R.id.avatar)
                loadImage(userHead, item.avatar)
                holder.setText(R.id.zanCount,"${item.video_like}")
                rootView.setOnClickListener {
                    // Hands over the whole accumulated list with the tapped position, so the
                    // detail screen can page through the same items.
                    CommonUtils.startUserInfoVideoDetailsActivity(context!!,position,mData,7,type,0)
                }
            }
        }
       recyclerView.adapter= mAdapter
        context?.let {
            // The 8dp spacing decoration is added only when a context is available.
            val ItemSpace= it.dip2px(8f)
            var decoration=GridItemDecoration(ItemSpace)
            recyclerView.addItemDecoration(decoration)
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        // Clears the cards before the request so stale items do not linger. It re-enables
        // load-more, which an earlier empty page may have disabled.
        refreshLayout.setOnRefreshListener {
            page = 1
            mData.clear()
            mAdapter?.notifyDataSetChanged()
            it.setEnableLoadMore(true)
            loadData()
        }
        // The request finishes asynchronously, so the banner below is set up before any data
        // arrives.
        loadData()
        // The banner pages are fixed in code, not fetched from the server.
        val urlList = ArrayList<BannerData>()
        urlList.add(BannerData(1,1,"1","https://preview.qiantucdn.com/58pic/40/71/07/65p58PICRtdkcfKqQIq7a_PIC2018.png!qt324_nowater_jpg"))
        urlList.add(BannerData(2,1,"1","https://preview.qiantucdn.com/58pic/40/69/26/85b58PICadF3Wi6dIk4TF_PIC2018.png!w400_400_jpg_nowater"))
        urlList.add(BannerData(3,1,"1","https://preview.qiantucdn.com/58pic/40/48/30/31q58PICcbvfrn4BvkeKF_PIC2018.png!w400_400_jpg_nowater"))
        headBanner=mHeaderView!!.findViewById(R.id.headBanner)
        headBanner!!.setPages(object : CBViewHolderCreator<LocalImageHolderView> {
            override fun createHolder(itemView: View?): LocalImageHolderView {
                return LocalImageHolderView(itemView!!)
            }
            override fun getLayoutId(): Int {
                return R.layout.banner_item_layout
            }
        },urlList)
        headBanner!!.setCanLoop(true)
        // Loops through the pages, switching every 3000 ms.
        headBanner!!.startTurning(3000)
    }
    private fun loadData() {
        // The body is the shared public parameters plus page and type, with uid added only when a
        // cached user exists.
        val jsonParam = CommonJson.getPublicPara()
        jsonParam?.put("page", page)
        jsonParam?.put("type", type)
        if(CacheUtil.getUser() != null){
            jsonParam?.put("uid", CacheUtil.getUser()?.uid)
        }
        // The TypeToken keeps the generic list type so that the response is parsed into
        // TCVideoInfo items before it reaches the callback.
        var typeToken = object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(typeToken.type)
                .json(jsonParam.toString())
                .context(activity)
                .command(388),
            "/api/video/getVideoCityList"
        ) { code, result ->
            refreshLayout.finishRefresh()
            // Both indicators are stopped whichever one started the request.
            refreshLayout.finishLoadMore()
            var list = result as List<TCVideoInfo>
            // An empty page is taken as the end of the data. Load-more stays off until the next
            // refresh.
            if (list.isEmpty()){
                refreshLayout.setEnableLoadMore(false)
            }else{
                mData.addAll(list)
                mAdapter?.notifyDataSetChanged()
            }
            // The state depends on the whole accumulated list, so an empty later page still shows
            // success if earlier pages loaded items.
            if (mData.isEmpty()){
                showEmpty(loadService)
            }else{
                loadService.showSuccess()
            }
        }
    }
    /**
     * initView finds the banner image and stretches it to fill. updateUI loads each BannerData's
     * imgUrl into that image.
     */
    class LocalImageHolderView(itemView: View) : Holder<BannerData>(itemView) {
        private var imageView: ImageView?= null
        override fun initView(itemView: View) {
            imageView = itemView.findViewById(R.id.bannerPic)
            imageView!!.setScaleType(ImageView.ScaleType.FIT_XY)
        }
        override fun updateUI(data: BannerData?) {
            loadImage(imageView!!, data!!.imgUrl)
        }
    }
}
