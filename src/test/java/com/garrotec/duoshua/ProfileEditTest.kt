/*
 * Exercises UpdateUserActivity, which fills its fields from the signed-in user, uploads an avatar
 * chosen through PickImageActivity, and on submit saves the profile, posts
 * EventBusConfig.UPDATE_USER and finishes. The first test checks a failed upload, then a
 * successful one, then signs in again to read what the server kept. The second test covers a
 * missing cached user, where the screen toasts and closes, and the checks the form makes before
 * saving.
 */
package com.garrotec.duoshua

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import com.garrotec.duoshua.activity.UpdateUserActivity
import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.eventbus.EventBusConfig
import com.phz.photopicker.activity.PickImageActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import stubserver.Host
import java.io.File

class ProfileEditTest : AppTest() {
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    @Test
    fun editProfileWithNewAvatarIsHeldByServer() {
        signIn("13800000002")
        val a = host.launch(UpdateUserActivity::class.java) as UpdateUserActivity
        assertEquals("小舟", text("nickName"))
        assertEquals("旅行中", text("sign"))
        // Kept so both the failed and the successful upload can be compared against the avatar the
        // screen started with.
        val oldAvatar = a.avatarUrl
        host.click("sexTwo")
        // the picker answers with a picture from the device
        fun pick(picture: File) {
            host.click("avatar")
            // The picker's result carries a one-item path list under pathList_result, which the
            // editor reads after the picker finishes.
            val picker = host.waitFor(PickImageActivity::class.java, 2000)!!
            picker.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("pathList_result", arrayListOf(picture.path)))
            picker.finish()
        }
        // a picture whose upload fails leaves the avatar as it was
        pick(File(a.cacheDir, "gone.png"))
        assertTrue(host.until({ Host.lastToast() == "头像上传失败" }, 8000))
        assertEquals(oldAvatar, a.avatarUrl)
        val picture = File(a.cacheDir, "face.png")
        // A real 8×8 PNG on disk, so this upload can succeed and replace the avatar URL.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(picture)
        assertTrue(host.until({ a.avatarUrl != oldAvatar }, 8000))
        assertTrue(a.avatarUrl, a.avatarUrl.startsWith("http"))
        host.type("sign", "换个签名")
        val events = ArrayList<String>()
        // Registered only around the submit, so the events collected are ones that submit posted.
        val spy = object { @Subscriber fun on(e: String) { events.add(e) } }
        EventBus.getDefault().register(spy)
        host.click("submit")
        host.until({ a.isFinishing }, 5000)
        EventBus.getDefault().unregister(spy)
        assertEquals("修改成功", Host.lastToast())
        assertTrue(events.contains(EventBusConfig.UPDATE_USER))
        // Signing in again refreshes CacheUtil's user from the server, so the check below reads
        // the server's copy rather than the screen's local state.
        signIn("13800000002")
        val user = CacheUtil.getUser()!!
        // Sex 2 comes from the sexTwo click made before the uploads.
        assertEquals(listOf(a.avatarUrl, "小舟", "换个签名", 2), listOf(user.avatar, user.nickname, user.phrase, user.sex))
    }

    @Test
    fun missingUserOrEmptyFieldsAreRefused() {
        CacheUtil.setUser(null)
        val gone = host.launch(UpdateUserActivity::class.java)
        assertEquals("请重新登陆", Host.lastToast())
        assertTrue(gone.isFinishing)
        // Lets the first screen finish closing before the next launch.
        host.run(100)
        CacheUtil.setUser(UserInfo(uid = 3, nickname = "n", phrase = "p", avatar = "", sex = 2))
        val a = host.launch(UpdateUserActivity::class.java) as UpdateUserActivity
        // sexStatus starts from the cached user's sex: 2 here and 1 for the next user.
        assertEquals(2, a.sexStatus)
        // With an empty avatar, submit is refused even though nickname and sign are filled.
        host.click("submit")
        assertEquals("头像不能为空", Host.lastToast())
        CacheUtil.setUser(UserInfo(uid = 3, nickname = "n", phrase = "p", avatar = "http://127.0.0.1/a.png", sex = 1))
        assertEquals(1, (host.launch(UpdateUserActivity::class.java) as UpdateUserActivity).sexStatus)
        for ((field, toast) in listOf("nickName" to "用户昵称不能为空", "sign" to "用户签名不能为空")) {
            // A single space is refused like an empty field; each field is then set to "x" so the
            // next check can be reached.
            host.type(field, " ")
            host.click("submit")
            assertEquals(toast, Host.lastToast())
            host.type(field, "x")
        }
    }
}
