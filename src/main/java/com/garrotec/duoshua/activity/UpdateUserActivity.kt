/*
 * Lets a logged-in user edit their avatar, nickname, signature and sex, and then save them to the
 * server. Tapping the avatar asks for storage and camera permissions and opens a single-image
 * picker. The picked path is previewed, and the server is asked for an upload signature. The image
 * is then uploaded with TXUGCPublish, and its returned URL is stored in avatarUrl. submit
 * validates the fields, posts avatarUrl and the sexStatus field with the texts, broadcasts
 * UPDATE_USER and closes.
 */
package com.garrotec.duoshua.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.garrotec.duoshua.R
import com.garrotec.duoshua.app.App
import com.garrotec.duoshua.base.BaseActivity
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.CommonUtils
import com.garrotec.duoshua.utils.ToastUtils
import com.moving.kotlin.frame.ext.loadImage
import com.phz.photopicker.config.SelectMode
import com.phz.photopicker.intent.PickImageIntent
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.ITXMediaPublishListener
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXMediaPublishParam
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef.TXMediaPublishResult
import kotlinx.android.synthetic.main.activity_update_user.*
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * 编辑资料页面
 */
class UpdateUserActivity : BaseActivity() {

    /**
     * Request code for the image picker; onActivityResult treats results under it as a new avatar.
     */
    private var REQUEST_CAMERA_CODE = 100
    /**
     * Request code whose result replaces imagePathsList with the returned paths.
     */
    private var REQUEST_PREVIEW_CODE = 200
    /**
     * Paths that pickImage subtracts from the INT_MAXSIZE_IMG + 1 limit when it sets the picker's
     * selection count.
     */
    private var imagePathsList = ArrayList<String>()
    private val INT_MAXSIZE_IMG = 1
    /**
     * Holds the value sent as "sex" by submit; initView and both click listeners only ever set it
     * to 1 or 2.
     */
    var sexStatus = 1 //1 或 2，对应选中的 sexOne / sexTwo
    /**
     * Starts as the cached user's avatar and is replaced only by a successful upload. submit
     * refuses to send when it is empty.
     */
    var avatarUrl = ""

    /**
     * Created in initView; uploadAvatar relies on it, and it is only reachable through the avatar
     * click listener that initView installs.
     */
    lateinit var mVideoPublish: TXUGCPublish


    override fun layout(): Int {
        return R.layout.activity_update_user
    }

    override fun initView() {
        mVideoPublish = TXUGCPublish(this)
        title_tv.text = "编辑资料"
        back.setOnClickListener { finish() }
        submit.setOnClickListener { submit() }
        // Loaded before the null check, so the cached avatar is shown even when the activity is
        // about to close.
        avatarUrl = CacheUtil.getUser()?.avatar.toString()
        loadImage(avatar, avatarUrl)
        if (CacheUtil.getUser() != null) {
            nickName.setText(CacheUtil.getUser()?.nickname)
            sign.setText(CacheUtil.getUser()?.phrase)
            // Maps the cached sex onto the two options. For example, 1 or 0 selects sexOne with
            // sexStatus 1, and any other value selects sexTwo with sexStatus 2.
            if (CacheUtil.getUser()?.sex == 1) {
                sexStatus = 1
                val drawable = resources.getDrawable(R.mipmap.icon_sex_select)
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first or the icon has no size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                sexOne.setCompoundDrawables(drawable, null, null, null)
                val drawable2 = resources.getDrawable(R.mipmap.icon_sex_unselect)
                drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                sexTwo.setCompoundDrawables(drawable2, null, null, null)
            } else if (CacheUtil.getUser()?.sex == 0) {
                sexStatus = 1
                val drawable = resources.getDrawable(R.mipmap.icon_sex_select)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                sexOne.setCompoundDrawables(drawable, null, null, null)
                val drawable2 = resources.getDrawable(R.mipmap.icon_sex_unselect)
                drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                sexTwo.setCompoundDrawables(drawable2, null, null, null)
            } else {
                sexStatus = 2
                val drawable = resources.getDrawable(R.mipmap.icon_sex_select)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                sexTwo.setCompoundDrawables(drawable, null, null, null)
                val drawable2 = resources.getDrawable(R.mipmap.icon_sex_unselect)
                drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                sexOne.setCompoundDrawables(drawable2, null, null, null)
            }
        } else {
            // Without a cached user, the activity leaves before any click listener is attached, so
            // nothing here can be edited or submitted.
            ToastUtils.showToast("请重新登陆")
            App.removeActivity()
            finish()
            return
        }
        // Each option marks itself selected and the other unselected, keeping exactly one
        // highlighted icon in step with sexStatus.
        sexOne.setOnClickListener {
            sexStatus = 1
            val drawable = resources.getDrawable(R.mipmap.icon_sex_select)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            sexOne.setCompoundDrawables(drawable, null, null, null)
            val drawable2 = resources.getDrawable(R.mipmap.icon_sex_unselect)
            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
            sexTwo.setCompoundDrawables(drawable2, null, null, null)
        }
        sexTwo.setOnClickListener {
            sexStatus = 2
            val drawable = resources.getDrawable(R.mipmap.icon_sex_select)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            sexTwo.setCompoundDrawables(drawable, null, null, null)
            val drawable2 = resources.getDrawable(R.mipmap.icon_sex_unselect)
            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
            sexOne.setCompoundDrawables(drawable2, null, null, null)
        }
        avatar.setOnClickListener {
            getPermission()
        }
    }

    private fun getPermission() {
        // The picker is opened only if every requested permission is granted; a single denial
        // shows the toast instead.
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        ).subscribe {
            if (it) {
                pickImage()
            } else {
                ToastUtils.showToast("请打开相机权限")
            }
        }
    }

    /**
     * 选择图片
     */
    fun pickImage() {
        val intent = PickImageIntent(this)
        intent.setSelectModel(SelectMode.SINGLE)
        intent.setIsShowCamera(true)
        // The count works out to 1 in every case. An empty list gives 1, one path gives 1 + 1 - 1
        // = 1, and two or more fall to the else branch.
        if (imagePathsList.size > 0) {
            if (imagePathsList.size < INT_MAXSIZE_IMG + 1) {
                intent.setSelectedCount(INT_MAXSIZE_IMG + 1 - imagePathsList.size)
            } else {
                intent.setSelectedCount(1)
            }
        } else {
            intent.setSelectedCount(1)
        }
        // The chosen image comes back through onActivityResult under REQUEST_CAMERA_CODE.
        startActivityForResult(intent, REQUEST_CAMERA_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so avatarUrl and the preview stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                if (data != null) {
                    var pathList_result =
                        data.getStringArrayListExtra("pathList_result")
                    if (pathList_result.size > 0) {
                        // Only the first returned path is used. It is previewed at once, while
                        // avatarUrl keeps its old value until the upload completes.
                        loadImage(avatar, pathList_result?.get(0)!!)
                        getTencentSign(pathList_result?.get(0)!!)
                    }
                }
            } else if (requestCode == REQUEST_PREVIEW_CODE) {
                if (data != null) {
                    var pathList_result =
                        data.getStringArrayListExtra("pathList_result")
                    imagePathsList.clear()
                    imagePathsList.addAll(pathList_result)
                }
            }
        }
    }

    /**
     * 获取腾讯云签名
     */
    private fun getTencentSign(url: String) {
        // Sends only the shared public parameters under command 65. The String payload of the
        // response is used as the upload signature.
        val commonJson: JSONObject? = CommonJson.getPublicPara()
        val gsontype = object : TypeToken<ResponModel<String>>() {}
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build().type(
                gsontype.type
            ).json(commonJson.toString()).context(activity).command(65),
            "/api/procedure/getUploadSign",
            object : ModelSuperImpl.OnRequestListener<String> {
                override fun onSuccess(code: Int, t: String?) {
                    // An empty signature stops the chain here, so no upload starts and avatarUrl
                    // keeps its previous value.
                    if (t.isNullOrEmpty()) {
                        ToastUtils.showToast("签名获取错误")
                    } else {
                        uploadAvatar(url, t.toString())
                    }

                }

            })
    }

    /**
     * 上传头像到腾讯云
     */
    private fun uploadAvatar(
        url: String,
        sign: String
    ) {

        val param = TXMediaPublishParam()
        //如果是以content开头的  用户系统相册
        if (url.startsWith("content")) {
            var imagePath = CommonUtils.getRealPathFromUri(this, Uri.parse(url))
            param.mediaPath = imagePath
        } else {
            param.mediaPath = url
        }
        param.signature = sign
        // The listener is registered before publishMedia so that the completion callback is in
        // place when the upload starts.
        mVideoPublish.setListener(object : ITXMediaPublishListener {
            override fun onMediaPublishComplete(mediaResult: TXMediaPublishResult) {
                // The uploaded URL becomes avatarUrl, and that is what submit sends as "avatar". A
                // failed upload gives no URL: the previous avatar stays.
                if (mediaResult.mediaURL.isNullOrEmpty()) {
                    ToastUtils.showToast("头像上传失败")
                    loadImage(avatar, avatarUrl)
                    return
                }
                avatarUrl = mediaResult.mediaURL
                loadImage(avatar, avatarUrl)
            }

            // Progress is not shown; only completion matters.
            override fun onMediaPublishProgress(uploadBytes: Long, totalBytes: Long) {

            }
        })
        mVideoPublish.publishMedia(param)
    }


    /**
     * 修改用户信息
     */
    private fun submit() {
        // Checks run in order: avatar, then nickname, then signature. The first failure shows its
        // toast and stops without a request.
        if (avatarUrl.isEmpty()) {
            ToastUtils.showToast("头像不能为空")
            return
        }
        val nickname = nickName.text.toString().trim()
        if (nickname.isEmpty()) {
            ToastUtils.showToast("用户昵称不能为空")
            return
        }
        // This local val shadows the sign EditText, so from here on sign is the trimmed text.
        val sign = sign.text.toString().trim()
        if (sign.isEmpty()) {
            ToastUtils.showToast("用户签名不能为空")
            return
        }
        // The shared public parameters are extended with the four profile fields and sent under
        // command 56.
        val commonJson: JSONObject? = CommonJson.getPublicPara()
        commonJson?.put("avatar", avatarUrl)
        commonJson?.put("nickname", nickname)
        commonJson?.put("phrase", sign)
        commonJson?.put("sex", sexStatus)
        val gsontype = object : TypeToken<ResponModel<String>>() {}
        ModelSuperImpl.netWork().gankPost(
            ParamsBuilder.build().type(
                gsontype.type
            ).json(commonJson.toString()).context(activity).command(56),
            "/api/user/editUserInfo",
            object : ModelSuperImpl.OnRequestListener<String> {
                // Reacts the same way whatever code is passed. It broadcasts UPDATE_USER on the
                // default EventBus, confirms with a toast, then finishes.
                override fun onSuccess(code: Int, t: String?) {
                    EventBus.getDefault().post(EventBusConfig.UPDATE_USER)
                    ToastUtils.showToast("修改成功")
                    finish()
                }

            })
    }
}
