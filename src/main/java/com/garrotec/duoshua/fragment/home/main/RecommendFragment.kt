/*
 * Shows a vertically swiped feed of short videos, fetched page by page from
 * /api/video/getVideoList, with one TXVodPlayer per page. MyPagerAdapter builds each page's views
 * and a PlayerInfo whose player starts loading with autoplay off. The page change listener pauses
 * the player being left and fetches more videos near the end of the list. Once a page settles, the
 * page transformer points the shared mIvCover, mTXCloudVideoView and mTXVodPlayer at it and
 * resumes its player, and onPlayEvent relies on those shared fields to hide the cover and resume
 * only that player. Phone state mutes playback, and lifecycle and EventBus callbacks pause, resume
 * or release the players.
 */
package com.garrotec.duoshua.fragment.home.main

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
import com.garrotec.duoshua.eventbus.EventBusMessage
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
import kotlinx.android.synthetic.main.main_fragment_recommend.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 推荐
 */
class RecommendFragment : BaseFragment(), ITXVodPlayListener, TelephonyUtil.OnTelephoneListener {
    companion object {
        private const val TAG = "RecommendFragment"
    }

    /**
     * Views of the page currently on screen; the page transformer reassigns them each time a page
     * settles, so they belong to no single page.
     */
    private var mTXCloudVideoView: TXCloudVideoView? = null
    private var mTvBack: TextView? = null
    private var mIvCover: ImageView? = null
    private var mImgBtnFollowShot: ImageButton? = null

    private var mPagerAdapter: MyPagerAdapter? = null
    /**
     * Backing list for the pager: getCount reads its size and loadData appends each fetched batch,
     * so entries are never removed and positions stay stable.
     */
    private var mTCLiveInfoList: ArrayList<TCVideoInfo>? = ArrayList()
    /**
     * Index of the selected page, set in onPageSelected; the transformer uses it to find the
     * player to resume, and updateVideoCommentUI uses it to find the video to update.
     */
    private var mCurrentPosition = 0
    var commentCount:TextView?=null

    /**
     * Next page number requested from the server; starts at 1 and only grows.
     */
    private var page: Int = 1
    private var page_size: Int = 20
    override fun lazyInit() {
        // Keeps up to 5 pages on each side of the current one, so up to 11 pages, each with its
        // own started TXVodPlayer, can exist at once.
        mVerticalViewPager.offscreenPageLimit = 5
        mVerticalViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
                if (mTXVodPlayer != null) {
                    // Rewinds and pauses the player of the page being left; mTXVodPlayer still
                    // points at it here, because the transformer only swaps it once the new page
                    // settles.
                    mTXVodPlayer!!.seek(0)
                    mTXVodPlayer!!.pause()
                }
                // 滑到倒数第二页时加载下一页
                if (position == (mTCLiveInfoList?.size!! - 2)) {
                    page++
                    loadData()
                }
            }
        })
        mVerticalViewPager.setPageTransformer(false) { pageView, position ->
            TXLog.d(
                TAG,
                "mVerticalViewPager, transformPage pisition = " + position + " mCurrentPosition" + mCurrentPosition
            )
            // The transformer runs for every visible page on every scroll frame; only a page at
            // offset exactly 0, the settled current page, goes on.
            if (position != 0f) {
                return@setPageTransformer
            }

            val group = pageView as ViewGroup
            // mIvCover and mTXCloudVideoView are shared fields. Setting them here makes the play
            // events hide the cover of the page now on screen.
            mIvCover = group.findViewById<View>(R.id.player_iv_cover) as ImageView
            mTXCloudVideoView = group.findViewById<View>(R.id.player_cloud_view) as TXCloudVideoView
            // Resumes the settled page's player, which instantiateItem already started with
            // autoplay off, and makes it the current player; if no PlayerInfo exists for the
            // position, mTXVodPlayer stays unchanged.
            mPagerAdapter!!.findPlayerInfo(mCurrentPosition)?.also {
                it.vodPlayer.resume()
                mTXVodPlayer = it.vodPlayer
            }

            // Tapping the video toggles pause and resume of the current player.
            mTXCloudVideoView?.setOnClickListener {
                if (mTXVodPlayer != null) {
                    if (mTXVodPlayer?.isPlaying == true) {
                        mTXVodPlayer?.pause()
                    } else {
                        mTXVodPlayer?.resume()
                    }
                }
            }
        }
        mPagerAdapter = MyPagerAdapter()
        mVerticalViewPager.adapter = mPagerAdapter
        // Registers for call state changes so that onRinging, onOffhook and onIdle can mute or
        // unmute playback.
        TelephonyUtil.getInstance().setOnTelephoneListener(this)
        TelephonyUtil.getInstance().initPhoneListener()
        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        loadData()
    }

    /**
     * Requests the batch numbered page with page_size items, adding uid only when a user is
     * cached; the callback casts data to the list type given by the TypeToken.
     */
    private fun loadData() {
        val json = CommonJson.getPublicPara()
        json?.put("page", page)
        json?.put("page_size", page_size)
        if (CacheUtil.getUser() != null) {
            json?.put("uid", CacheUtil.getUser()?.uid)
        }
        val type = object : TypeToken<ResponModel<List<TCVideoInfo>>>() {}.type
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build().type(type)
                .json(json.toString()).context(context).command(1),
            "/api/video/getVideoList"
        ) { code: Int, data: Any? ->
            val dataList: List<TCVideoInfo> = data as List<TCVideoInfo>
            // An empty batch leaves the list and pager untouched; otherwise appending and
            // notifying lets getCount grow and new pages be instantiated.
            if (dataList.isNotEmpty()) {
                mTCLiveInfoList?.addAll(dataList)
                mPagerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Creates one page view and one PlayerInfo per position, and tracks the players in
     * playerInfoList so they can be found by position or by player instance.
     */
    inner class MyPagerAdapter : PagerAdapter() {
        var playerInfoList: ArrayList<PlayerInfo> = ArrayList()

        /**
         * Builds a TXVodPlayer for the position with this fragment as its event listener, a cache
         * under txcache in the app's external files dir limited to 5 items, and autoplay off, then
         * records it with the video URL and review status.
         */
        protected fun instantiatePlayerInfo(position: Int): PlayerInfo {
            TXCLog.d(TAG, "instantiatePlayerInfo $position")
            val playInfo = PlayerInfo()
            val vodPlayer = TXVodPlayer(context)
            vodPlayer.setRenderRotation(0)
            vodPlayer.setRenderMode(1)
            vodPlayer.setVodListener(this@RecommendFragment)

            //config播放器
            val config = TXVodPlayConfig()
            // If the external files dir is unavailable, the player gets no cache folder but still
            // has the item limit.
            val externalFilesDir = activity!!.getExternalFilesDir(null)
            if (externalFilesDir != null) {
                config.setCacheFolderPath(externalFilesDir.absolutePath + "/txcache")
            }
            config.setMaxCacheItems(5)
            vodPlayer.setConfig(config)

            //开发者需要为播放器设置 Autoplay 为 false
            vodPlayer.setAutoPlay(false)
            val item: TCVideoInfo = mTCLiveInfoList!![position]
            playInfo.playURL = item.video_route
            playInfo.vodPlayer = vodPlayer
            playInfo.reviewstatus = item.review_status
            playInfo.pos = position
           playerInfoList.add(playInfo)


            return playInfo
        }

        /**
         * Stops and removes every PlayerInfo recorded for the position, looping in case more than
         * one exists; stopPlay(true) also clears the last frame.
         */
        protected fun destroyPlayerInfo(position: Int) {
            var playerInfo: PlayerInfo?
            while (findPlayerInfo(position).also { playerInfo = it } != null) {
                playerInfo?.vodPlayer?.stopPlay(true)
                playerInfoList.remove(playerInfo)
                TXCLog.d(TAG, "destroyPlayerInfo $position")
            }
        }

        fun findPlayerInfo(position: Int): PlayerInfo? {
            for (i in playerInfoList.indices) {
                if (playerInfoList[i].pos == position) {
                    return playerInfoList[i]
                }
            }
            return null
        }

        /**
         * Matches by reference; this is how onPlayEvent maps the player that raised an event back
         * to its page state.
         */
        fun findPlayerInfo(player: TXVodPlayer): PlayerInfo? {
            for (i in playerInfoList.indices) {
                if (playerInfoList[i].vodPlayer === player) {
                    return playerInfoList[i]
                }
            }
            return null
        }

        /**
         * Stops every remaining player and empties the list; the fragment's onDestroy calls it.
         */
        fun onDestroy() {
            for (i in playerInfoList.indices) {
                playerInfoList[i].vodPlayer.stopPlay(true)
            }
            playerInfoList.clear()
        }

        override fun getCount():Int {
            return mTCLiveInfoList!!.size
        }

        /**
         * instantiateItem returns the page view itself as the key, so an identity comparison is
         * enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            TXCLog.i(TAG, "MyPagerAdapter instantiateItem, position = $position")
            val videoInfo: TCVideoInfo = mTCLiveInfoList!![position]
            var view: View = LayoutInflater.from(container.context)
                .inflate(R.layout.view_player_content, null)
            // Gives the page view an id equal to its position.
            view.id = position
            var videoUserName = view.findViewById<TextView>(R.id.videoUserName)
            videoUserName.text = videoInfo.nickname
            var videoDesc = view.findViewById<TextView>(R.id.videoDesc)
            videoDesc.text = videoInfo.title

            view.findViewById<LinearLayout>(R.id.commentLayout).setOnClickListener {
               var mDialog = MyViewDialogFragment(context!!, MyViewDialogFragment.ACTION_VIDEO_COMMENT);
                mDialog.setVideoId(videoInfo.id,videoInfo.comment)
               mDialog.show(childFragmentManager, "mdf");
            }

            view.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener {
               var mDialog = MyViewDialogFragment(context!!, MyViewDialogFragment.ACTION_VIDEO_MENU_MORE);
               mDialog.show(childFragmentManager, "mdf");
            }
            // This page's own cover: mIvCover, which the play events hide, is set by the page
            // transformer to the cover of the page on screen.
            val ivCover = view.findViewById<ImageView>(R.id.player_iv_cover)
            // 审核状态为 2 时显示默认封面
            if (videoInfo.review_status == 2) {
                ivCover.setImageResource(R.mipmap.icon_default)
            } else {
                ivCover.loadImage(videoInfo.cover_img)
            }
            // On the first page the cover starts hidden, so the video view shows without waiting
            // for a play event.
            if (position == 0)
                ivCover.visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.avatarLayout).setOnClickListener {
                CommonUtils.startUserInfoActivity(context!!, videoInfo.uid)
            }
            view.findViewById<CircleImageView>(com.tencent.qcloud.ugckit.R.id.avatar).loadImage(videoInfo.avatar)
            var addFollow = view.findViewById<ImageView>(R.id.addFollow)
            // The follow button is shown when logged out; when logged in, it is hidden if already
            // followed (is_follow 1) or if the video is the user's own, and shown otherwise.
            if (CacheUtil.getUser() != null) {
                if (1 != videoInfo.is_follow) {
                    if (videoInfo.uid != CacheUtil.getUser()?.uid)
                        addFollow.visibility = View.VISIBLE
                    else
                        addFollow.visibility = View.GONE
                } else
                    addFollow.visibility = View.GONE
            } else
                addFollow.visibility = View.VISIBLE
            // Does nothing when logged out or already following; the request callback marks the
            // video followed, hides the button and posts UPDATE_USER.
            addFollow.setOnClickListener {
                if (CacheUtil.getUser() != null) {
                    if (1 != videoInfo.is_follow) {
                        val json = CommonJson.getPublicPara()
                        json?.put("toid", videoInfo.uid)
                        json?.put("uid", CacheUtil.getUser()!!.uid)
                        val type = object : TypeToken<ResponModel<String>>() {}.type
                        ModelSuperImpl.netWork().gankPost(
                            ParamsBuilder.build().type(type).json(json.toString()).context(context)
                                .command(32), "/api/video/createvideofollow"
                        ) { code: Int, data: Any? ->
                            videoInfo.is_follow = 1
                            addFollow.visibility = View.GONE
                            EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
                        }
                    }
                }
            }
            view.findViewById<TextView>(R.id.video_like).text = videoInfo.video_like.toString()
            commentCount=view.findViewById<TextView>(R.id.comment)
            commentCount?.text = videoInfo.comment.toString()

            view.findViewById<TextView>(R.id.share).text = videoInfo.share.toString()
            var zanStatus = view.findViewById<ImageView>(R.id.zanStatus)
            if (1 == videoInfo.is_click) {
                zanStatus.setImageResource(R.mipmap.video_icon_zan)
            } else {
                zanStatus.setImageResource(R.mipmap.video_icon_unzan)
            }
            // Toggles the like through /api/video/getVideoLike. The callback flips is_click
            // locally and adjusts the shown count: an unliked video with 5 likes shows 6, unliking
            // it again shows 5, and the count never drops below 0. Taps while logged out are
            // ignored.
            view.findViewById<LinearLayout>(R.id.zanLayout).setOnClickListener {
                if (CacheUtil.getUser() != null) {
                    val json = CommonJson.getPublicPara()
                    json?.put("vid", videoInfo.id)
                    json?.put("uid", CacheUtil.getUser()!!.uid)
                    val type = object : TypeToken<ResponModel<String>>() {}.type
                    ModelSuperImpl.netWork().gankPost(
                        ParamsBuilder.build().type(type).json(json.toString()).context(context)
                            .command(2), "/api/video/getVideoLike"
                    ) { code: Int, data: Any? ->
                        if (1 != videoInfo.is_click) {
                            videoInfo.is_click = 1
                            zanStatus.setImageResource(R.mipmap.video_icon_zan)
                            videoInfo.let {
                                it.video_like += 1
                                view.findViewById<TextView>(R.id.video_like).text = it.video_like.toString()
                            }
                        } else {
                            videoInfo.is_click = 0
                            zanStatus.setImageResource(R.mipmap.video_icon_unzan)
                            if (videoInfo.video_like == 0)
                                videoInfo.video_like = 0
                            else
                                videoInfo.video_like--
                            view.findViewById<TextView>(R.id.video_like).text = videoInfo.video_like.toString()

                        }
                    }
                }
            }

            // 审核中标签
            val txReviewStatus =
                view.findViewById<TextView>(R.id.tx_video_review_status)
            if (videoInfo.review_status == 0)
                txReviewStatus.visibility = View.GONE
            else if (videoInfo.review_status == 2)
                txReviewStatus.visibility = View.GONE
            else if (videoInfo.review_status == 1)
                txReviewStatus.visibility = View.GONE

            val txCloudVideoView = view.findViewById<TXCloudVideoView>(R.id.player_cloud_view)
            txCloudVideoView.setOnClickListener {

            }
            // Creates this page's player, binds it to the page's video view and starts loading;
            // with autoplay off it stays paused until the transformer or the prepared event
            // resumes it.
            val playInfo = instantiatePlayerInfo(position)
            playInfo.playerView = txCloudVideoView
            playInfo.vodPlayer.setPlayerView(txCloudVideoView)
            playInfo.vodPlayer.startPlay(playInfo.playURL)
            container.addView(view)
            return view
        }

        /**
         * Stops this position's player before removing its view, so pages pushed beyond the
         * offscreen limit release their players.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            TXCLog.i(TAG, "MyPagerAdapter destroyItem, position = $position")
            destroyPlayerInfo(position)
            val view = `object` as View
            container.removeView(view)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_recommend, container, false)
    }

    /**
     * Event codes are compared as raw numbers; cover handling goes through the shared mIvCover, so
     * it affects the page on screen whichever player raised the event.
     */
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        if (event == 2009) {
            param.getInt("EVT_PARAM1")
            param.getInt("EVT_PARAM2")
        } else if (event == 2006) {
            // Event 2006 resumes the current player through restartPlay, which is not necessarily
            // the player that raised the event.
            restartPlay()
        } else if (event == 2005) {
            // Event 2005 hides the shared cover without checking which player sent it.
            mIvCover!!.visibility = View.GONE
        } else if (event == 2003) { // 收到首个 I 帧，移除封面
            val playerInfo: PlayerInfo? = mPagerAdapter!!.findPlayerInfo(player)
            if (playerInfo != null) {
                playerInfo.isBegin = true;
            };
            TXLog.i(TAG, "onPlayEvent, event I FRAME, player = $player")
            mIvCover!!.visibility = View.GONE
            LogReport.getInstance().reportVodPlaySucc(event)
        } else if (event == 2013) { // 准备完成
            // Players on neighbouring pages also report prepared; only the current one is resumed,
            // and preloaded pages stay paused.
            if (mTXVodPlayer == player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = $player")
                mTXVodPlayer!!.resume()
            }
        } else if (event == 2004) { // 开始播放
            val playerInfo: PlayerInfo? = mPagerAdapter!!.findPlayerInfo(player)
            if (playerInfo != null && playerInfo.isBegin) {
                mIvCover!!.visibility = View.GONE
                TXCLog.i(TAG, "onPlayEvent, event begin, cover remove")
            }
        } else if (event < 0) {
            // Failures are reported only for the current player, but a toast with the code is
            // shown for a failure from any player.
            if (mTXVodPlayer == player) {
                TXLog.i(TAG, "onPlayEvent, event prepared, player = $player")
                LogReport.getInstance().reportVodPlayFail(event)
            }
            ToastUtil.toastShortMessage("event:$event")
        }
    }

    override fun onNetStatus(player: TXVodPlayer, status: Bundle) {}
    /**
     * Unmutes when the call ends; onOffhook and onRinging mute during a call.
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
        mTXVodPlayer?.resume()
    }


    override fun onResume() {
        super.onResume()
        // Asks over EventBus for the play switch status instead of resuming directly; switch_ acts
        // on MAIN_VIDEO_PALY_SWITCH_STATUS messages.
        EventBus.getDefault().post(EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS_ASK)
    }

    override fun onPause() {
        super.onPause()
        Log.i("---------------------------暂停了----")
        // Pauses only the current page's view and player.
        mTXCloudVideoView?.onPause()
        mTXVodPlayer?.pause()
    }

    /**
     * Releases the current video view, stops all adapter players and then the current player, and
     * finally unregisters the phone listener; mPagerAdapter must already have been created by
     * lazyInit before this runs.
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
        mTXVodPlayer?.stopPlay(clearLastFrame)
    }

    /**
     * Player of the page last settled on screen, shared by the page listeners, the tap handler and
     * the play events; null until the first page settles and after onDestroy.
     */
    private var mTXVodPlayer: TXVodPlayer? = null


    @Subscriber
    fun switch_(msg: EventBusMessage) {
        // A pause message reuses onPause; otherwise the current view and player resume.
        if (msg.type == EventBusConfig.MAIN_VIDEO_PALY_SWITCH_STATUS) {
            if (msg.pause) {
                this@RecommendFragment.onPause()
            } else {
                if (mTXCloudVideoView != null)
                    mTXCloudVideoView!!.onResume()
                if (mTXVodPlayer != null)
                    mTXVodPlayer!!.resume()
            }
        }
    }

    @Subscriber
    fun updateVideoCommentUI(msg: CommentCountBean) {
        // Updates the stored comment count only when the message's vid matches the video at the
        // current position.
        if (mTCLiveInfoList!![mCurrentPosition].id ==msg.vid) {
            mTCLiveInfoList!![mCurrentPosition].comment = msg.comment_sum
        }
    }
}
