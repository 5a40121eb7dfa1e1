/*
 * A dialog fragment that shows one of three layouts, chosen by dialogType: a bottom sheet listing
 * a video's comments, a bottom share menu, or a centered hint that opens RenZhengActivity.
 * onCreateView inflates and wires the chosen layout, and onStart then sizes and places the window
 * for that type. For comments, the list, page number, count and reply target (tempPid) are shared
 * state. The row click handlers and three server calls read and change this state. Each call posts
 * a JSON body built from CommonJson.getPublicPara() and updates the list in its callback. Count
 * changes go to the label and are broadcast on EventBus as CommentCountBean.
 */
package com.garrotec.duoshua.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.adapter.BaseAdapterHelper
import com.classic.adapter.CommonRecyclerAdapter
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.activity.RenZhengActivity
import com.garrotec.duoshua.app.hideSoftKeyboard
import com.garrotec.duoshua.app.showSoftKeyboard
import com.garrotec.duoshua.entity.CommentBean
import com.garrotec.duoshua.entity.CommentCountBean
import com.garrotec.duoshua.entity.Reply
import com.garrotec.duoshua.im.common.utils.ToastUtils
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.moving.kotlin.frame.ext.dip2px
import com.moving.kotlin.frame.ext.loadImage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.simple.eventbus.EventBus

/**
 * dialogType, and the video and count that setVideoId gives, are kept in the arguments, so that the
 * fragment manager can recreate a shown dialog (after a rotation) through the empty constructor.
 */
class MyViewDialogFragment() : DialogFragment() {
    /**
     * Replaces the arguments with a new Bundle holding only dialogType. setVideoId later writes
     * into this same Bundle, so this constructor must be used before calling it.
     */
    constructor(mContext: Context, dialogType: Int) : this() {
        arguments = Bundle().apply { putInt("dialogType", dialogType) }
    }
    /**
     * Looked up on every access. requireContext() throws while the fragment is not attached, so
     * this is only safe to read between attach and detach.
     */
    private val mContext: Context get() = requireContext()
    /**
     * Read from the arguments on every access. A missing key reads as 0, which matches none of the
     * three actions, so no layout is inflated and onCreateView returns null.
     */
    private val dialogType: Int get() = requireArguments().getInt("dialogType")

    /**
     * The header label inside the comment layout. It is found in onCreateView and rewritten after
     * a top-level comment is added or deleted.
     */
    var commentCountView: TextView ?=null
    /**
     * The total shown as "N条评论". It starts from setVideoId or the restored arguments. It then
     * takes the server's comment_sum after a post and drops by one after a top-level delete.
     */
    private var commentCount:Int = 0

    /**
     * These are the accepted values of dialogType. Both onCreateView and onStart branch on them.
     */
    companion object{
        /**
         * 显示评论列表
         */
        const val ACTION_VIDEO_COMMENT = 1
        /**  显示视频菜单 */
        const val ACTION_VIDEO_MENU_MORE = 2
        /**
         * The centered hint whose whole root view opens RenZhengActivity.
         */
        const val ACTION_USER_HINT_RENZHENG = 3
    }

    /**
     * Built only for the comment dialog and null for the other types, which is why every callback
     * calls notifyDataSetChanged through ?.
     */
    internal var mVideoCommentAdapter: CommonAdapter<CommentBean>? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * The list behind the adapter. Pages are appended, new top-level comments are inserted at
     * index 0, and deletes remove by adapter position, so positions are only valid until the next
     * notifyDataSetChanged.
     */
    private val mVideoCommentData = ArrayList<CommentBean>()
    /**
     * The page number sent with each load. It starts at 1, and load-more increments it before
     * calling loadVideoData, so the first load-more asks for page 2.
     */
    private var page:Int = 1
    private var dialogView: View?=null
    /**
     * The video id sent as vid with every request.
     */
    internal var videoId: Int = 0
    var editContent: EditText ?=null
    /**
     * The parent id for the next posted comment, where 0 means top-level. Tapping 回复 on a comment
     * or reply sets it, and every successful createComment resets it to 0.
     */
    var tempPid = 0

    /**
     * Sets the fields for immediate use and stores them in the arguments, so onCreate can restore
     * them when the fragment is recreated. requireArguments() throws unless the two-argument
     * constructor ran first.
     */
    fun setVideoId(tempId: Int, tempCommentCount:Int){
        videoId = tempId
        commentCount = tempCommentCount
        requireArguments().putInt("videoId", tempId)
        requireArguments().putInt("commentCount", tempCommentCount)
    }

    /**
     * Reloads the id and count from the arguments. When setVideoId was never called, both read as
     * 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoId = requireArguments().getInt("videoId")
        commentCount = requireArguments().getInt("commentCount")
    }

    /**
     * The window is shaped here because the dialog and its window exist by onStart. The comment
     * and menu types become a full-width, 400 dp high bottom sheet. The hint is centered with
     * wrap-content width and its height left unchanged. Touching outside cancels every type.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window
        // Applies the bottom-sheet shape for the comment dialog: bottom gravity, full width, 400
        // dp height.
        if(dialogType == ACTION_VIDEO_COMMENT){
            var wlp:WindowManager.LayoutParams = window!!.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
            wlp.height = dip2px(mContext,400f)
            window.attributes = wlp
            dialog.setCanceledOnTouchOutside(true)
        }

        // Applies the same bottom-sheet shape to the share menu.
        if(dialogType == ACTION_VIDEO_MENU_MORE){
            var wlp:WindowManager.LayoutParams = window!!.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
            wlp.height = dip2px(mContext,400f)
            window.attributes = wlp
            dialog.setCanceledOnTouchOutside(true)
        }

        // The hint is centered and only its width is set. Its height stays at the window's
        // default.
        if(dialogType == ACTION_USER_HINT_RENZHENG){
            var wlp:WindowManager.LayoutParams = window!!.attributes
            wlp.gravity = Gravity.CENTER
            wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = wlp
            dialog.setCanceledOnTouchOutside(true)
        }
    }


    /**
     * Requests one page of comments (command 39) for videoId. The callback always stops the
     * load-more animation. An empty page disables further load-more. For example, if page 3 comes
     * back empty, the footer turns off and page stays 3. A non-empty page is appended to the end
     * of the list.
     */
    private fun loadVideoData(){
        val param = CommonJson.getPublicPara()
        // When getPublicPara() returns null, these puts are skipped. uid is added only when a user
        // is logged in and the map exists.
        param?.put("vid", videoId)
        param?.put("page", page)
        if(CacheUtil.getUser() != null && param != null){
            param.put("uid", CacheUtil.getUser()!!.uid)
        }

        // The TypeToken tells the parser to decode the data field as a list of CommentBean, which
        // is why the callback can cast result to List<CommentBean>.
        val type = object :TypeToken<ResponModel<List<CommentBean>>>(){}.type

        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json("$param").context(activity).command(39), "/api/video/getVideoComment"){ _, result ->
                refreshLayout?.finishLoadMore()
                var data = result as List<CommentBean>
                if (data.isEmpty()){
                    refreshLayout?.setEnableLoadMore(false)
                }else{
                    mVideoCommentData.addAll(data)
                    mVideoCommentAdapter?.notifyDataSetChanged()
                }
        }
    }

    /**
     * Deletes comment cid (command 44). A positionP of -1 marks a top-level comment at position in
     * mVideoCommentData. Any other value is the index of a reply inside that comment's reply list.
     * Only top-level deletes change the count. For example, 5 becomes 4, the label shows "4条评论",
     * and a CommentCountBean(videoId, 4) is posted.
     */
    fun deleteComment(cid:Int , position: Int, positionP:Int){
        val param = CommonJson.getPublicPara()
        param?.put("vid", videoId)
        param?.put("cid", cid)
        if(CacheUtil.getUser() != null && param != null){
            param.put("uid", CacheUtil.getUser()!!.uid)
        }
        val type = object :TypeToken<ResponModel<String>>(){}.type

        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json("$param").context(activity).command(44), "/api/video/delvideocomment"){ _, _ ->
            if (positionP > -1){
                mVideoCommentData[position].reply.removeAt(positionP)
            }else{
                mVideoCommentData.removeAt(position)
                // The count is floored at zero. When it is already 0 it stays 0, and neither the
                // label nor the event is updated.
                if(commentCount == 0){
                    commentCount = 0
                }else{
                    commentCount = commentCount - 1
                    commentCountView?.text = "${commentCount}条评论"
                    EventBus.getDefault().post(CommentCountBean(videoId, commentCount))
                }
            }
            mVideoCommentAdapter?.notifyDataSetChanged()

        }
    }

    /**
     * Posts a new comment (command 47) with pid as its parent. The callback clears the input and
     * uses only the first element of the returned list. The list is redrawn and tempPid reset even
     * when that list is empty.
     */
    private fun createComment(pid:Int, content:String){
        val param = CommonJson.getPublicPara()
        param?.put("vid", videoId)
        param?.put("pid", pid)
        param?.put("content", content)
        if(CacheUtil.getUser() != null && param != null){
            param.put("uid", CacheUtil.getUser()!!.uid)
        }
        val type = object :TypeToken<ResponModel<List<CommentBean>>>(){}.type

        ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json("$param").context(activity).command(47), "/api/video/createVideoComment"){ _, result ->
            editContent?.text?.clear()
            var data = result as ArrayList<CommentBean>
            if (data.size > 0){
                // For a top-level comment, the new item goes to the top of the list. The count is
                // copied from the server's comment_sum instead of being incremented, and the event
                // is posted only when that sum is non-zero.
                if(tempPid == 0){
                    mVideoCommentData.add(0, data[0])
                    commentCount = data[0].comment_sum
                    commentCountView?.text = "${commentCount}条评论"
                    if(commentCount == 0){
                        commentCount = 0
                    }else{
                        EventBus.getDefault().post(CommentCountBean(videoId, commentCount))
                    }
                }else{
                    // A reply is converted to a Reply and added first in the reply list of the
                    // item whose id, or one of whose replies' ids, equals tempPid.
                    for((index, item) in mVideoCommentData.withIndex()){
                        // A reply to a reply has a tempPid that matches a reply id, not a comment
                        // id. This check therefore places it under the top-level comment that
                        // holds that reply. The loop does not stop at the first match, so every
                        // matching item receives the new Reply.
                        if(item.id == tempPid || item.reply?.any { it.id == tempPid } == true){
                            val reply = Reply(data[0].add_time , data[0].content,
                                data[0].id, data[0].is_author, data[0].like_number,
                                data[0].pid , data[0].uid , data[0].vid , data[0].nickname,
                                data[0].avatar, data[0].is_like)
                            mVideoCommentData[index].reply.add(0, reply)
                        }
                    }
                }
            }
            mVideoCommentAdapter?.notifyDataSetChanged()
            // Resetting here makes the next send top-level unless 回复 is tapped again.
            tempPid = 0
        }
    }

    /**
     * Builds the view for the current dialogType and returns it. The returned view is null when
     * the type matches none of the three actions.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val dialog = dialog!!

        // A window feature must be requested before the dialog's content view is set, which
        // happens after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        val window = dialog.window!!
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (dialogType == ACTION_VIDEO_COMMENT) {
            dialogView = inflater.inflate(R.layout.dialog_fragment_comment_layout, container)
            refreshLayout =  dialogView?.findViewById(R.id.commentRefresh)
            editContent = dialogView?.findViewById(R.id.content)
            editContent?.setOnEditorActionListener(object:TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the IME send action is handled. Returning false leaves the event to
                    // default handling. The keyboard is hidden whether the text was sent or
                    // rejected as empty.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        //发送消息的业务
                        val length = "${editContent?.text}".trim().length
                        // The trimmed text is checked and sent, with tempPid as the parent.
                        if(length > 0){
                            createComment(tempPid ,"${editContent?.text}".trim())
                        }else {
                            // Whitespace-only text is rejected with a toast, and no request is
                            // made.
                            ToastUtils.showSuccessToast("评论内容不能为空")
                        }
                       hideSoftKeyboard(activity)
                    }
                    return false
                }

            })

            // The close button dismisses the dialog through the dialog property.
            var commentClose = dialogView!!.findViewById<LinearLayout>(R.id.commentClose)
            commentClose.setOnClickListener {
                dialog?.dismiss()
            }
            commentCountView = dialogView?.findViewById(R.id.commentCount)
            // Shows the count from setVideoId or the arguments before any page has loaded.
            commentCountView?.text = "${commentCount}条评论"
            val videoCommentRecycler: RecyclerView = dialogView!!.findViewById(R.id.commentRecyclerView)
            videoCommentRecycler.layoutManager = LinearLayoutManager(mContext)
            // Binds each top-level comment row: text fields, a delete-or-reply action, the like
            // toggle, a nested reply list and the avatar.
            mVideoCommentAdapter = object :CommonAdapter<CommentBean>(activity, R.layout.item_video_comment,
                mVideoCommentData){
                override fun convert(holder: ViewHolder, item: CommentBean, position: Int) {
                    holder.setText(R.id.content, item.content)
                    holder.setText(R.id.time, item.add_time)
                    holder.setText(R.id.zanTV, "${item.like_number}")
                    holder.setText(R.id.nikcnameTV, item.nickname)
                    // When is_author is 1 the action label becomes 删除 (delete own comment).
                    // Otherwise it is 回复, which sets tempPid to this comment and opens the
                    // keyboard on the input.
                    if (1.equals(item.is_author)) {
                        holder.setText(R.id.reply, "删除")
                    } else {
                        holder.setText(R.id.reply, "回复")
                    }
                    //`is_author`: 0:不是作者1:是作者
                    holder.setOnClickListener(R.id.reply, object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            if(1.equals((item.is_author))){
                                // Passes -1 as positionP so deleteComment removes the whole row,
                                // not a reply.
                                deleteComment(item.id, position, -1)
                            }else{
                                tempPid = item.id
                                editContent.showSoftKeyboard()
                            }
                        }

                    })
                    //is_like - 是否点过赞，0：没点，1：点过
                    if(1.equals(item.is_like)){
                        holder.setImageResource(R.id.zanIV, R.mipmap.icon_video_comment_zan)
                    }else{
                        holder.setImageResource(R.id.zanIV, R.mipmap.icon_video_comment_unzan)
                    }

                    holder.setOnClickListener(R.id.zanLayout, object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Liking needs a logged-in user. Taps made while logged out do
                            // nothing.
                            if(CacheUtil.getUser() == null){
                                return
                            }
                            val param = CommonJson.getPublicPara()
                            param?.put("vid", videoId)
                            param?.put("cid", item.id)
                            if(param != null){
                                param.put("uid", CacheUtil.getUser()!!.uid)
                            }
                            val type = object :TypeToken<ResponModel<String>>(){}.type

                            // The like request (command 40) toggles on the server. The local
                            // is_like and like_number change only in the success callback.
                            ModelSuperImpl.netWork().gankPost(ParamsBuilder.build().type(type).json("$param").context(activity).command(40),
                                "/api/video/setInccommentlike"){ _, _ ->
                                if (1.equals(item.is_like)){
                                    item.is_like = 0
                                    if(item.like_number == 0){
                                        item.like_number = 0
                                    }else{
                                        item.like_number = item.like_number - 1
                                    }

                                }else{
                                    item.is_like = 1
                                    item.like_number = item.like_number + 1
                                }
                                mVideoCommentAdapter?.notifyDataSetChanged()
                            }
                        }
                    })

                    // Each bind builds a fresh adapter over item.reply. The nested list is hidden
                    // when the comment has no replies.
                    if(item.reply != null && item.reply.size > 0){
                        holder.setVisible(R.id.commentRecyclerView, true)
                        val replyRecyclerView = holder.getView<RecyclerView>(R.id.commentRecyclerView)
                        replyRecyclerView.layoutManager =  LinearLayoutManager(mContext)
                        val  reply = item.reply
                        var mVideoReplyCommentAdapter:CommonAdapter<Reply> ?= null
                        mVideoReplyCommentAdapter = object :CommonAdapter<Reply>(activity, R.layout.item_video_comment_reply,
                            reply){
                            // positionP is the reply's index inside item.reply, and position is
                            // the outer row. Delete uses both.
                            override fun convert(holderReply: ViewHolder, reply: Reply, positionP: Int) {
                                holderReply.setText(R.id.content, reply.content)
                                holderReply.setText(R.id.time, reply.add_time)
                                holderReply.setText(R.id.nikcnameTV, reply.nickname)
                                if (1.equals(reply.is_author)) {
                                    holderReply.setText(R.id.reply, "删除")
                                } else {
                                    holderReply.setText(R.id.reply, "回复")
                                }

                                holderReply.setOnClickListener(R.id.reply, object:View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        if(1.equals((reply.is_author))){
                                            // Passes the reply's id, the parent's position and the
                                            // reply's index, so deleteComment removes the reply
                                            // from item.reply.
                                            deleteComment(reply.id, position, positionP)
                                        }else{
                                            // Replying to a reply sets tempPid to the reply's own
                                            // id. createComment then finds the parent comment
                                            // through its reply list.
                                            tempPid = reply.id
                                            editContent.showSoftKeyboard()
                                        }
                                    }

                                })
                                // 显示头像
                                val circleImageView = holderReply.getView<CircleImageView>(R.id.avatar)
                                circleImageView.loadImage(reply.avatar)
                            }

                        }
                        // Attaches this comment's reply adapter to its nested list.
                        replyRecyclerView.adapter = mVideoReplyCommentAdapter
                    }else{
                        holder.setVisible(R.id.commentRecyclerView, false)
                    }



                    // 显示头像
                    val circleImageView = holder.getView<CircleImageView>(R.id.avatar)
                    circleImageView.loadImage(item.avatar)
                }

            }

            // Attaches the comment adapter. Rows appear once loadVideoData fills
            // mVideoCommentData.
            videoCommentRecycler.adapter = mVideoCommentAdapter


            // Pull-to-refresh is off, so the list only grows by load-more. Each load-more
            // increments page and fetches the next page, appending to the existing items.
            refreshLayout?.setEnableRefresh(false)
            refreshLayout?.setOnLoadMoreListener(object:OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    loadVideoData()
                }
            })

            // 加载数据
            loadVideoData()
        }

        // The share menu has a horizontal row of five targets and a vertical list. No click
        // handlers are attached to either list's rows.
        if(dialogType == ACTION_VIDEO_MENU_MORE){
            dialogView = inflater.inflate(R.layout.dialog_fragment_share_layout, container)
            val mRecyclerView: RecyclerView = dialogView!!.findViewById(R.id.shareRecyclerview)
            // The share targets scroll horizontally in one row.
            mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            val items = ArrayList<String>()
            // 0..4 gives five placeholder strings. Their values are unused; the row's position
            // picks the label and icon.
            for (i in 0..4) {
                // These strings are never shown. Only their count (five) matters to the adapter.
                items.add("" + i)
            }
            val mAdapter = object : CommonRecyclerAdapter<String>(requireActivity(), R.layout.item_video_share, items) {
                override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {
                    val webchatTextview = helper.getView(R.id.webchatTextview) as TextView
                    // Each position from 0 to 4 sets one fixed label and a top icon. Any other
                    // position would leave the row as inflated.
                    when (position) {
                        0 -> {
                            webchatTextview.text = "复制链接"
                            webchatTextview.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.share_icon_link, 0, 0)
                        }
                        1 -> {
                            webchatTextview.text = "微信"
                            webchatTextview.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.share_icon_weixin, 0, 0)
                        }
                        2 -> {
                            webchatTextview.text = "QQ"
                            webchatTextview.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.share_icon_qq, 0, 0)
                        }
                        3 -> {
                            webchatTextview.text = "微信朋友圈"
                            webchatTextview.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.share_icon_webchat_circle, 0, 0)
                        }
                        4 -> {
                            webchatTextview.text = "QQ空间"
                            webchatTextview.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.share_icon_qq_circle, 0, 0)
                        }
                    }
                }
            }
            mRecyclerView.adapter = mAdapter

            val shareFriendRecyclerview: RecyclerView = dialogView!!.findViewById(R.id.shareFriendRecyclerview)
            // The friend list scrolls vertically.
            shareFriendRecyclerview.layoutManager = LinearLayoutManager(mContext)
            // This list reuses the same five items and binds nothing to its rows.
            val shareFriendAdapter = object : CommonRecyclerAdapter<String>(requireActivity(), R.layout.item_video_share_friend, items) {
                override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {

                }
            }
            shareFriendRecyclerview.adapter = shareFriendAdapter

            // Cancel dismisses the fragment itself.
            val cancelTextview: TextView = dialogView!!.findViewById(R.id.cancelTextview)
            cancelTextview.setOnClickListener {
                dismiss()
            }
        }


        // The hint layout: tapping anywhere on its root starts RenZhengActivity and then dismisses
        // the dialog.
        if (dialogType == ACTION_USER_HINT_RENZHENG) {
            dialogView = inflater.inflate(R.layout.dialog_fragment_hint_rz_layout, container)

            val rootView: LinearLayout? = dialogView?.findViewById(R.id.rootView)
            rootView?.setOnClickListener {
                startActivity(Intent(activity, RenZhengActivity::class.java))
                dismiss()
            }
        }

        // Returns the view inflated for the matching type, or null if dialogType matched none.
        return dialogView
    }

}
