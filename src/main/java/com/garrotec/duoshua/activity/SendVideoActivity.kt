/*
 * Publishing screen for a video passed in by intent: it shows the cover, asks for a title and
 * posts the video to /api/video/releaseVideo. videoUrl and defaultCover are read once in initView
 * and reused when the send button builds the request.
 */
package com.garrotec.duoshua.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.ToastUtils
import com.moving.kotlin.frame.ext.loadImage

class SendVideoActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_send_video

    private var defaultCover: String? = null
    private var videoUrl: String? = null
    override fun initView() {
        videoUrl = intent.getStringExtra("videoUrl")
        defaultCover = intent.getStringExtra("defaultCover")
        findViewById<ImageView>(R.id.pic).loadImage(defaultCover)
        findViewById<TextView>(R.id.title_tv).text = "发布"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.send).setOnClickListener {
            val title = findViewById<EditText>(R.id.titleView).text.toString()
            // The title is the only input checked and it is not trimmed, so a title made of spaces
            // passes.
            if (title.isEmpty()) {
                ToastUtils.showToast("标题不能为空")
                return@setOnClickListener
            }
            val params = CommonJson.getPublicPara()
            params?.put("video_route", videoUrl)
            params?.put("default_cover", defaultCover)
            // The same defaultCover is sent as both default_cover and cover_img, so no separate
            // cover is chosen here.
            params?.put("cover_img", defaultCover)
            params?.put("title", title)
            // The screen closes from the request's callback, not right after sending.
            ModelSuperImpl.netWork().gankPost(
                ParamsBuilder
                    .build()
                    .type(object : TypeToken<ResponModel<String>>() {}.type)
                    .json(params.toString())
                    .context(activity).command(63),
                "/api/video/releaseVideo"
            ) { _: Int, _: Any? ->
                finish()
            }
        }
    }
}
