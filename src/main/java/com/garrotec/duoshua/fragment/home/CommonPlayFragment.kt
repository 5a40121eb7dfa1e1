/*
 * Shows a vertically swiped list of short videos with one TXVodPlayer per page, plus follow, like,
 * comment and share controls. lazyInit reads the list, page number and list type from the
 * arguments, attaches MyPagerAdapter to a VerticalViewPager and jumps to the start position. The
 * adapter builds each page with a paused, preparing player and stops that player when the page is
 * destroyed. The page transformer makes the settled page's player current, and play events,
 * phone-state callbacks and lifecycle methods act on that current player. Nearing the end of the
 * list calls loadData, which requests the next page for the chosen type and appends it.
 */
package com.garrotec.duoshua.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseFragment
import com.garrotec.duoshua.entity.CommentCountBean
import com.garrotec.duoshua.entity.PlayerInfo
import com.garrotec.duoshua.entity.TCVideoInfo
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.fragment.MyViewDialogFragment
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.moving.kotlin.frame.ext.loadImage
import com.sharedlibrary.custom.log.Log
import com.tencent.liteav.basic.log.TXCLog
import com.tencent.qcloud.ugckit.utils.LogReport
import com.tencent.qcloud.ugckit.utils.TelephonyUtil
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLog
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import de.hdodenhof.circleimageview.CircleImageView

import fr.castorflex.android.verticalviewpager.VerticalViewPager

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Implements ITXVodPlayListener so every player the adapter creates reports to onPlayEvent, and
 * OnTelephoneListener so phone calls can mute the current player.
 */
class CommonPlayFragment : BaseFragment(), ITXVodPlayListener, TelephonyUtil.OnTelephoneListener {
    companion object {
        private const val TAG = "CommonPlayFragment"
    }

    /***
     * 0:推荐
     * 1:关注
     * 2:发现
     * 3:作品
     * 4:喜欢
     * 5:点赞
     * 6:收藏
     * 7:附近视频
     * 8：最近播放
     */
    var type = 0   //标识

    /***
     * 是否为所属账号主页
     * 0:否
     * 1:是
     */
    var mine_type = 0

    /**
     * 该用户主页uid
     */
    var mine_uid = 0

    /**
     * 当前位置
     */
    var extraPosition = 0

    private var mImgBtnFollowShot: ImageButton? = null

    private var mTvBack: TextView? = null

    //评论
    var commentCount: TextView? = null

    /**
     * Needs the view to exist, because it calls requireView. The arguments must hold a non-null
     * "data" list, or the !! throws.
     */
    override fun lazyInit() {

        val bundle = arguments
        if (null != bundle) {
            // page is the page number the passed list already holds; loadData increments it before
            // each request.
            page = bundle.getInt("page")
            type = bundle.getInt("type")
            mine_type = bundle.getInt("mine_type")
            mine_uid = bundle.getInt("mine_uid")
            extraPosition = bundle.getInt("position")
            mTCLiveInfoList =
                bundle.getParcelableArrayList("data")!!
        } else {
            activity?.finish()
        }
        val mVerticalViewPager = requireView().findViewById<VerticalViewPager>(R.id.mVerticalViewPager)
        // ViewPager keeps five pages on each side of the current one. Up to eleven pages can be
        // alive at once, each with its own player preparing its video.
        mVerticalViewPager.offscreenPageLimit = 5
        mVerticalViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // At this point mTXVodPlayer normally still holds the player of the page being left,
            // because transformPage has not yet reported the new page at offset 0. Rewinding and
            // pausing that player means swiping back restarts its video from the start.
            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
                if (mTXVodPlayer != null) {
                    mTXVodPlayer!!.seek(0)
                    mTXVodPlayer!!.pause()
                }
                // loadData advances the page itself
                if (position == mTCLiveInfoList.size - 2) {
                    // Fetches only when exactly the second-to-last page is selected. With 20
                    // videos that is index 18; after 20 more arrive, the next fetch waits for
                    // index 38.
                    loadData()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        mVerticalViewPager.setPageTransformer(false, object :
            ViewPager.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                TXLog.d(
                    TAG,
                    "mVerticalViewPager, transformPage pisition = $position mCurrentPosition$mCurrentPosition"
                )
                // transformPage runs for every attached page on each scroll frame. Only a page
                // sitting exactly at offset 0 is taken over, and this can happen several times for
                // the same page, each time resuming its player and setting the click listener
                // again.
                if (position == 0f) {
                    val pageGroup = page as ViewGroup
                    mIvCover = pageGroup.findViewById<View>(R.id.player_iv_cover) as ImageView
                    mTXCloudVideoView = pageGroup.findViewById<View>(R.id.player_cloud_view) as TXCloudVideoView
                    // The player is looked up by mCurrentPosition, set in onPageSelected, not from
                    // the page view passed in.
                    val playerInfo: PlayerInfo? = mPagerAdapter!!.findPlayerInfo(mCurrentPosition)
                    if (null != playerInfo) {
                        playerInfo.vodPlayer.resume()
                        mTXVodPlayer = playerInfo.vodPlayer
                    }
                    // A tap pauses or resumes whichever player is current when the tap happens.
                    mTXCloudVideoView?.setOnClickListener(View.OnClickListener {
                        if (mTXVodPlayer != null) {
                            if (mTXVodPlayer!!.isPlaying) {
                                mTXVodPlayer!!.pause()
                            } else {
                                mTXVodPlayer!!.resume()
                            }
                        }
                    })
                }
            }
        })
        mPagerAdapter = MyPagerAdapter()
        mVerticalViewPager.adapter = mPagerAdapter
        // Registered here and removed in onDestroy. Between the two, phone state changes reach
        // onIdle, onOffhook and onRinging.
        TelephonyUtil.getInstance().setOnTelephoneListener(this)
        TelephonyUtil.getInstance().initPhoneListener()
        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // The jump fires onPageSelected, so extraPosition becomes mCurrentPosition. If
        // extraPosition is 0 nothing changes, and mCurrentPosition keeps its initial 0, which
        // matches.
        requireView().findViewById<VerticalViewPager>(R.id.mVerticalViewPager)
            .currentItem = extraPosition

    }

    /**
     * Index into mTCLiveInfoList of the selected page. It is also the key for PlayerInfo lookups
     * and for the comment-count update.
     */
    private var mCurrentPosition = 0
    /**
     * Player of the page on screen, shared by the page transformer, play events, phone callbacks
     * and lifecycle methods. It is one of the adapter's players, not a separate one.
     */
    private var mTXVodPlayer: TXVodPlayer? = null
    private var mTXCloudVideoView: TXCloudVideoView? = null
    private var mIvCover //用来播放第一帧前做显示用的封面
            : ImageView? = null

    /**
     * Backing list for the pager. loadData only appends, so existing indices and each
     * PlayerInfo.pos stay valid.
     */
    private var mTCLiveInfoList: ArrayList<TCVideoInfo> = ArrayList()
    private var mPagerAdapter: MyPagerAdapter? = null
    private var page_size = 20//每页请求个数
    private var page = 1

    /**
     * Builds the request for the current type, bumps page and posts it; a non-empty result is
     * appended and the adapter notified, which adds pages after the end. Types 0 and any unlisted
     * value reach else and get an empty path, while types 5 and 6 keep the initial path.
     */
    private fun loadData() {
        val requestJson = CommonJson.getPublicPara()

        var url = "/api/user/getUserRelation"
        when (type) {
            1//关注
            -> url = "/api/follow/followVideoLists"
            2//发现
            -> url = "/api/video/getVideoDiscoveryList"
            3//作品
            -> {
                // For type 3, a positive mine_uid picks whose works are listed, and mine_type is
                // sent under video_type.
                if (mine_uid > 0 && requestJson != null) {
                    requestJson.put("uid", mine_uid)
                }
                if (requestJson != null) {
                    requestJson.put("video_type", mine_type)
                }
                url = "/api/user/getUserWorks"
            }
            4//喜欢
            -> {
                if (requestJson != null) {
                    requestJson.put("video_type", mine_type)
                }
                url = "/api/user/getUserWorks"
            }
            5//点赞
            -> {
                // Types 5, 6 and 7 send mine_type under the key type rather than video_type.
                if (requestJson != null) {
                    requestJson.put("type", mine_type)
                }
                if (mine_uid > 0 && requestJson != null) {
                    requestJson.put("uid", mine_uid)
                }
            }
            6//收藏
            -> {
                if (requestJson != null) {
                    requestJson.put("type", mine_type)
                }
                if (mine_uid > 0 && requestJson != null) {
                    requestJson.put("uid", mine_uid)
                }
            }
            7//附近视频
            -> {
                if (requestJson != null) {
                    requestJson.put("type", mine_type)
                }
                // Type 7 uses the cached user's own uid rather than mine_uid.
                if (null != CacheUtil.getUser() && requestJson != null) {
                    requestJson.put("uid", CacheUtil.getUser()?.uid)
                }
                url = "/api/video/getVideoCityList"
            }
            8 //最近播放
            -> url = "/api/user/getUserHistory"
            else -> url = ""
        }

        // page rises even when the request fails or returns nothing. From page 1, a first fetch
        // asks for 2; if that comes back empty, the next fetch asks for 3.
        page++
        if (requestJson != null) {
            requestJson.put("page", page);
        }
        // The cached user's uid is sent unless a uid was set above: mine_uid, the owner of the list
        // for types 3, 5 and 6, stays.
        if (null != CacheUtil.getUser() && requestJson != null && !requestJson.has("uid")) {
            requestJson.put("uid", CacheUtil.getUser()?.uid)
        }
        val videoListToken =
            object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}

        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build()
                .type(videoListToken.type)
                .json(requestJson.toString())
                .context(context)
                .command(1),
            url,
            { _, result ->
                val data: List<TCVideoInfo> =
                    result as List<TCVideoInfo>
                // An empty list leaves the pager as it is. No end-of-list state is kept, so
                // loadData runs again the next time the same second-to-last page is selected.
                if (data.isNotEmpty()) {
                    mTCLiveInfoList.addAll(data)
                    mPagerAdapter?.notifyDataSetChanged()
                }

            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.main_fragment_recommend, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.getString("playid")
    }

    /**
     * Every adapter player reports here, so branches check the reporting player against
     * mTXVodPlayer or look up its PlayerInfo. The cover branches hide mIvCover, the cover of the
     * page transformPage last settled on, whichever player sent the event.
     */
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        if (event == 2009) { //视频分辨率改变
            param.getInt("EVT_PARAM1")
            param.getInt("EVT_PARAM2")
        } else if (event == 2006) { //视频播放结束
            // Resuming after the end event makes the video loop. The resume goes to mTXVodPlayer
            // even when another player sent the end event.
            restartPlay()
        } else if (event == 2005) { //视频播放进度
            mIvCover!!.visibility = View.GONE
        } else if (event == 2003) { //接收到首个I帧数据，视频开始渲染
            val playerInfo = mPagerAdapter!!.findPlayerInfo(player)
            // isBegin records that this player has rendered a frame, so a later render event can
            // hide the cover.
            playerInfo?.isBegin = true
            TXLog.i(TAG, "onPlayEvent, event I FRAME, player = $player")
            mIvCover!!.visibility = View.GONE
            LogReport.getInstance().reportVodPlaySucc(event)
        } else if (event == 2013) { //视频播放开始
            // Players are built with autoplay off, so a prepared player starts only if it is the
            // current one. The others stay paused until transformPage resumes them.
            if (mTXVodPlayer === player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = $player")
                mTXVodPlayer!!.resume()
            }
        } else if (event == 2004) { //视频播放器从新开始播放时抛出的事件（渲染事件）
            val playerInfo = mPagerAdapter!!.findPlayerInfo(player)
            if (playerInfo != null) {
                if (playerInfo.isBegin) {
                    mIvCover!!.visibility = View.GONE
                    TXCLog.i(TAG, "onPlayEvent, event begin, cover remove")
                }
            }
        } else if (event < 0) {
            if (mTXVodPlayer === player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = $player")
                LogReport.getInstance().reportVodPlayFail(event)
            }
            // A negative event shows a toast with its code even for background players. Only the
            // current player's failure is reported.
            ToastUtil.toastShortMessage("event:$event")
        }
    }

    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {}

    /**
     * Unmutes when the phone goes idle. Ringing or an active call mutes the current player without
     * pausing it.
     */
    override fun onIdle() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(false)
        }
    }

    override fun onOffhook() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(true)
        }
    }

    override fun onRinging() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.setMute(true)
        }
    }

    private fun restartPlay() {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.resume()
        }
    }

    /**
     * Only posts an ask event; playback is not resumed here.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_ASK)
    }

    /**
     * Pauses only the current player and its view.
     */
    override fun onPause() {
        super.onPause()
        Log.i("---------------------------暂停了----")
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView!!.onPause()
        }
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.pause()
        }
    }

    /**
     * Stops every adapter player, then calls stopPlay on mTXVodPlayer, which is one of them.
     * Finally it drops the phone listener registered in lazyInit.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView!!.onDestroy()
            mTXCloudVideoView = null
        }
        mPagerAdapter!!.onDestroy()
        stopPlay(true)
        mTXVodPlayer = null
        TelephonyUtil.getInstance().uninitPhoneListener()
    }

    protected fun stopPlay(clearLastFrame: Boolean) {
        if (mTXVodPlayer != null) {
            mTXVodPlayer!!.stopPlay(clearLastFrame)
        }
    }

    /**
     * Keeps one PlayerInfo per live page, keyed by list position in pos. instantiateItem and
     * destroyItem keep playerInfoList in step with the pages ViewPager holds.
     */
    inner class MyPagerAdapter : PagerAdapter() {
        private var playerInfoList =
            ArrayList<PlayerInfo>()

        fun getPlayerInfoList(): ArrayList<PlayerInfo> {
            return playerInfoList
        }

        fun setPlayerInfoList(playerInfoList: ArrayList<PlayerInfo>) {
            this.playerInfoList = playerInfoList
        }

        /**
         * Creates a player with autoplay off. When the app's external files folder exists, the
         * player caches up to five items under txcache there. The new PlayerInfo is recorded in
         * playerInfoList with its list position.
         */
        protected fun instantiatePlayerInfo(position: Int): PlayerInfo {
            TXCLog.d(TAG, "instantiatePlayerInfo $position")
            val playerInfo = PlayerInfo()
            val vodPlayer = TXVodPlayer(context)
            vodPlayer.setRenderRotation(0)
            vodPlayer.setRenderMode(1)
            vodPlayer.setVodListener(this@CommonPlayFragment)
            val txPlayConfig = TXVodPlayConfig()
            val externalFilesDir = requireActivity().getExternalFilesDir(null)
            if (externalFilesDir != null) {
                txPlayConfig.setCacheFolderPath(externalFilesDir.absolutePath + "/txcache")
            }
            txPlayConfig.setMaxCacheItems(5)
            vodPlayer.setConfig(txPlayConfig)
            vodPlayer.setAutoPlay(false)
            val tcLiveInfo = mTCLiveInfoList[position]
            playerInfo.playURL = tcLiveInfo.video_route
            playerInfo.vodPlayer = vodPlayer
            playerInfo.reviewstatus = tcLiveInfo.review_status
            playerInfo.pos = position
            playerInfoList.add(playerInfo)
            return playerInfo
        }

        /**
         * Loops because findPlayerInfo returns only the first match. Every PlayerInfo with this
         * pos is stopped and removed, so a duplicate from a repeated instantiate does not stay
         * behind.
         */
        protected fun destroyPlayerInfo(position: Int) {
            while (true) {
                val playerInfo =
                    findPlayerInfo(position) ?: break
                playerInfo.vodPlayer.stopPlay(true)
                playerInfoList.remove(playerInfo)
                TXCLog.d(TAG, "destroyPlayerInfo $position")
            }
        }

        /**
         * Linear scan where the first match wins. Returns null when the page at that position is
         * not instantiated.
         */
        fun findPlayerInfo(position: Int): PlayerInfo? {
            for (playerInfo in playerInfoList) {
                if (playerInfo.pos == position) {
                    return playerInfo
                }
            }
            return null
        }

        /**
         * Matches by identity; play events use it to find which page a callback came from.
         */
        fun findPlayerInfo(player: TXVodPlayer): PlayerInfo? {
            for (playerInfo in playerInfoList) {
                if (playerInfo.vodPlayer === player) {
                    return playerInfo
                }
            }
            return null
        }

        fun onDestroy() {
            for (playerInfo in playerInfoList) {
                playerInfo.vodPlayer.stopPlay(true)
            }
            playerInfoList.clear()
        }

        /**
         * The count follows the list, so pages appended by loadData appear after
         * notifyDataSetChanged.
         */
        override fun getCount(): Int {
            return mTCLiveInfoList.size
        }

        /**
         * Builds the page, fills it from the list entry and starts preparing that video in a new
         * player. The listeners capture mTCLiveInfo, so follow and like changes are written back
         * into the list entry.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            TXCLog.i(TAG, "MyPagerAdapter instantiateItem, position = $position")
            val mTCLiveInfo = mTCLiveInfoList[position]
            val itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.view_player_content, null)
            itemView.id = position
            itemView.findViewById<TextView>(R.id.videoUserName).text = mTCLiveInfo.nickname
            itemView.findViewById<TextView>(R.id.videoDesc).text = mTCLiveInfo.title
            itemView.findViewById<LinearLayout>(R.id.commentLayout).setOnClickListener {
                val dialogFragment =
                    MyViewDialogFragment(requireContext(), MyViewDialogFragment.ACTION_VIDEO_COMMENT)
                dialogFragment.setVideoId(mTCLiveInfo.id, mTCLiveInfo.comment)
                dialogFragment.show(childFragmentManager, "mdf")
            }
            itemView.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener {
                val mdf = MyViewDialogFragment(requireContext(), MyViewDialogFragment.ACTION_VIDEO_MENU_MORE)
                mdf.show(childFragmentManager, "mdf")
            }
            // This page's own cover: mIvCover, which the play events hide, is set in transformPage to
            // the cover of the page on screen.
            val ivCover = itemView.findViewById<ImageView>(R.id.player_iv_cover)
            if (mTCLiveInfo.review_status == 2) {
                ivCover.setImageResource(R.mipmap.icon_default)
            } else {
                ivCover.loadImage(mTCLiveInfo.cover_img)
            }
            // The first page drops its cover at once.
            if (position == 0) {
                ivCover.visibility = View.GONE
            }
            itemView.findViewById<RelativeLayout>(R.id.avatarLayout).setOnClickListener {
                CommonUtils.startUserInfoActivity(requireContext(), mTCLiveInfo.uid)
            }
            itemView.findViewById<CircleImageView>(com.tencent.qcloud.ugckit.R.id.avatar)
                .loadImage(mTCLiveInfo.avatar)
            //1 判断是否关注
            val addFollow = itemView.findViewById<ImageView>(R.id.addFollow)
            // The follow button is hidden once followed or on the user's own video. It is shown
            // otherwise, including when no user is cached.
            if (null != CacheUtil.getUser()) {
                if (1 != mTCLiveInfo.is_follow) {
                    if (mTCLiveInfo.uid == CacheUtil.getUser()?.uid) {
                        addFollow.visibility = View.GONE
                    } else {
                        addFollow.visibility = View.VISIBLE
                    }
                } else {
                    addFollow.visibility = View.GONE
                }
            } else {
                addFollow.visibility = View.VISIBLE
            }
            //1 添加关注
            addFollow.setOnClickListener(View.OnClickListener {
                // Without a cached user, or when already followed, the tap does nothing.
                if (null != CacheUtil.getUser()) {
                    if (1 != mTCLiveInfo.is_follow) {
                        val requestJson = CommonJson.getPublicPara()
                        if (requestJson != null) {
                            requestJson.put("toid", mTCLiveInfo.uid)
                        }
                        if (requestJson != null) {
                            requestJson.put("uid", CacheUtil.getUser()!!.uid)
                        }
                        val createvideofollowToken = object :
                            TypeToken<ResponModel<String>>() {}
                        ModelSuperImpl.netWork().gankPost(
                            ParamsBuilder.build()
                                .type(createvideofollowToken.type)
                                .json(requestJson.toString())
                                .context(context)
                                .command(28),
                            "/api/video/createvideofollow",
                            { _, _ ->
                                //1 修改为已关注
                                mTCLiveInfo.is_follow = 1
                                // The entry is marked followed, so a page built later for it keeps
                                // the button hidden.
                                addFollow.visibility = View.GONE
                                EventBus.getDefault()
                                    .post(EventBusConfig.UPDATE_USER)
                            }
                        )
                    }
                }
            })
            val videoLike = itemView.findViewById<TextView>(R.id.video_like)
            videoLike.text = mTCLiveInfo.video_like.toString()
            // Overwritten for each page built, so it points at the most recently built page, not
            // necessarily the one on screen.
            commentCount = itemView.findViewById<View>(R.id.comment) as TextView
            if (null != commentCount) {
                commentCount!!.text = mTCLiveInfo.comment.toString()
            }
            itemView.findViewById<TextView>(R.id.share).text = mTCLiveInfo.share.toString()
            val zanStatus = itemView.findViewById<ImageView>(R.id.zanStatus)
            if (1 == mTCLiveInfo.is_click) { //1 代表点赞
                zanStatus.setImageResource(R.mipmap.video_icon_zan)
            } else {
                zanStatus.setImageResource(R.mipmap.video_icon_unzan)
            }
            //1 添加点赞 取消点赞
            itemView.findViewById<LinearLayout>(R.id.zanLayout).setOnClickListener(View.OnClickListener {
                // One call toggles the like on the server. The local state flips in the callback
                // based on the entry's own is_click.
                if (null != CacheUtil.getUser()) {
                    val requestJson = CommonJson.getPublicPara()
                    if (requestJson != null) {
                        requestJson.put("vid", mTCLiveInfo.id)
                    }
                    if (requestJson != null) {
                        requestJson.put("uid", CacheUtil.getUser()!!.uid)
                    }
                    val getVideoLikeToken =
                        object : TypeToken<ResponModel<String>>() {}
                    ModelSuperImpl.netWork().gankPost(
                        ParamsBuilder.build()
                            .type(getVideoLikeToken.type)
                            .json(requestJson.toString())
                            .context(context)
                            .command(29),
                        "/api/video/getVideoLike",
                        { _, _ ->
                            if (1 != mTCLiveInfo.is_click) {//未点赞
                                mTCLiveInfo.is_click = 1
                                zanStatus.setImageResource(R.mipmap.video_icon_zan)
                                mTCLiveInfo.video_like = mTCLiveInfo.video_like + 1
                                videoLike.text = mTCLiveInfo.video_like.toString()
                            } else {
                                mTCLiveInfo.is_click = 0
                                zanStatus.setImageResource(R.mipmap.video_icon_unzan)
                                // The count floors at zero: unliking with a count of 0 leaves it
                                // at 0.
                                if (mTCLiveInfo.video_like == 0) {
                                    mTCLiveInfo.video_like = 0
                                } else {
                                    mTCLiveInfo.video_like = mTCLiveInfo.video_like - 1
                                }
                                videoLike.text = mTCLiveInfo.video_like.toString()
                            }
                        }
                    )
                }
            })
            val mTvReviewStatus = itemView.findViewById<TextView>(R.id.tx_video_review_status)
            // Statuses 0, 1 and 2 all hide the label; any other value keeps the visibility set by
            // the layout.
            if (mTCLiveInfo.review_status == 0) {
                mTvReviewStatus.visibility = View.GONE
            } else if (mTCLiveInfo.review_status == 2) {
                mTvReviewStatus.visibility = View.GONE
            } else if (mTCLiveInfo.review_status == 1) {
                mTvReviewStatus.visibility = View.GONE
            }
            val txCloudVideoView =
                itemView.findViewById<TXCloudVideoView>(R.id.player_cloud_view)
            // This empty listener is replaced by the one transformPage sets once this page settles
            // at offset 0.
            txCloudVideoView.setOnClickListener { }
            val playerInfo = instantiatePlayerInfo(position)
            playerInfo.playerView = txCloudVideoView
            playerInfo.vodPlayer.setPlayerView(txCloudVideoView)
            // With autoplay off, startPlay loads the video without playing it. The prepared event
            // resumes it only for the current player.
            playerInfo.vodPlayer.startPlay(playerInfo.playURL)
            container.addView(itemView)
            return itemView
        }

        /**
         * Stops and discards this page's player before removing its view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            TXCLog.i(TAG, "MyPagerAdapter destroyItem, position = $position")
            destroyPlayerInfo(position)
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Receives comment counts from EventBus and changes only the current entry's count, and only
     * when the ids match. No TextView is updated here, so the new count shows when the page is
     * next built.
     */
    @Subscriber
    fun updateVideoCommentUI(msg: CommentCountBean) {
        if (mTCLiveInfoList[mCurrentPosition].id == msg.vid) {
            mTCLiveInfoList[mCurrentPosition].comment = msg.comment_sum
        }
    }
}
