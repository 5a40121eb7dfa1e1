/*
 * Drives the app's request layer, ModelSuperImpl.netWork(), both against the host's server and
 * against a local HttpServer whose status, body and delay each test sets through the companion
 * fields answer and delayMs. Requests come from request(), which a builder lambda can adjust.
 * Every result the layer hands back lands in got through the listener, so a test can tell a
 * delivered result from a toast-only outcome. toFake points a request at the local server, waits
 * for either a toast or a listener call, and returns the toast. seal builds the encrypted envelope
 * the layer decrypts, so tests can feed it any JSON.
 */
package com.garrotec.duoshua

import com.garrotec.duoshua.entity.UserInfo
import com.garrotec.duoshua.okhttps.CommonJson
import com.garrotec.duoshua.okhttps.ModelSuperImpl
import com.garrotec.duoshua.okhttps.NetWorkListener
import com.garrotec.duoshua.okhttps.builder.NetFailBean
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder
import com.garrotec.duoshua.okhttps.builder.ResponModel
import com.garrotec.duoshua.utils.AESUtils
import com.garrotec.duoshua.utils.AppSettings
import com.garrotec.duoshua.utils.RSAUtils
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.Host
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The request layer (ModelBase over EasyOk) against the stand-in server and a second tiny server whose answers a test sets. */
class NetworkTest : AppTest() {
    /**
     * Companion state is shared by every test in the class, so the local server starts at most
     * once per JVM, and tests that use it set answer and hits before sending.
     */
    companion object {
        /**
         * Counts requests the local server has received; the handler passes the new 1-based count
         * to answer, so a reply can depend on the attempt, as failTwice does.
         */
        val hits = AtomicInteger()
        /**
         * Volatile because the server's pool threads read these while the test thread writes them.
         */
        @Volatile var answer: (Int) -> Pair<Int, String> = { 200 to "" }
        @Volatile var delayMs = 0L
        /**
         * Created on first use and bound to port 0, so the OS picks a free port; the value is the
         * base URL built from that port.
         */
        val fake: String by lazy {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.createContext("/") { ex ->
                ex.requestBody.readAllBytes()
                // answer is computed before the sleep, so the hit is counted as soon as the
                // request arrives, even while the reply is held back.
                val (status, body) = answer(hits.incrementAndGet())
                // The delay keeps a request in flight long enough for a second call to overlap it
                // in the onlyOneNet test.
                Thread.sleep(delayMs)
                val b = body.toByteArray()
                // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
                // length, so empty answers such as the 503s send -1.
                ex.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
            // A cached pool serves overlapping requests at once, and daemon threads let the JVM
            // exit without stopping the server.
            s.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            s.start()
            "http://127.0.0.1:" + s.address.port
        }

        /** The answer body as the app's server sends it: RSA (public key), then AES/CBC, under "encrypt". */
        fun seal(json: String): String = "{\"encrypt\":\"" + Base64.getEncoder().encodeToString(
            cbc().doFinal(RSAUtils.encryptByPublicKey(json, AppSettings.get("rsa_public_key")).replace("\n", "").toByteArray())) + "\"}"

        /**
         * seal first removes the newlines that RSAUtils puts between output chunks, then encrypts
         * with this cipher; AESUtils.AESdecrypt is shown below reversing this same key and IV.
         */
        private fun cbc(): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(AppSettings.get("aes_key").toByteArray(), "AES"),
                IvParameterSpec(AppSettings.get("aes_iv").toByteArray()))
        }
    }

    /**
     * Holds every result the listener receives, in order; comparing its size before and after a
     * call tells whether the listener was reached.
     */
    private val got = ArrayList<Any?>()
    private val listener = object : NetWorkListener {
        override fun onNetCallBack(command: Int, result: Any?) { got.add(result) }
    }
    /**
     * Asks the layer to parse the answer as ResponModel<UserInfo> and deliver its data; with
     * type(null) the raw answer text is delivered instead.
     */
    private val userType = object : TypeToken<ResponModel<UserInfo>>() {}.type

    /**
     * setup runs after the defaults, so a test can replace the json, type or other options; the
     * default body carries uid 2.
     */
    private fun request(setup: ParamsBuilder.() -> Unit = {}) =
        ParamsBuilder.build().type(userType).json(CommonJson.getPublicPara().put("uid", 2).toString()).isShowDialog(false).apply(setup)

    /** Sends to the second server and lets its answer arrive; gives the toast shown meanwhile, if any. */
    private fun toFake(answerWith: (Int) -> Pair<Int, String>, setup: ParamsBuilder.() -> Unit = {}): String? {
        answer = answerWith
        hits.set(0)
        // Called here and again on return, so the returned toast is one shown during this call, or
        // null if none was.
        host.newToast()
        val toasts = ShadowToast.shownToastCount()
        val before = got.size
        ModelSuperImpl.netWork().sendOkHttpPost(request(setup).url("$fake/api/user/getUserInfo"), listener)
        // Stops at the first sign of an outcome, a new toast or a new result, or after 5 s; the
        // following run(100) lets trailing main-thread work finish.
        host.until({ ShadowToast.shownToastCount() > toasts || got.size > before }, 5000)
        host.run(100)
        return host.newToast()
    }

    /**
     * Code 0 delivers the parsed UserInfo, a wrong password shows the server's message as a toast
     * only, and type(null) yields the raw text containing "uid":2.
     */
    @Test
    fun codeZeroDeliversDataNonZeroOnlyToastsNoTypeGivesTheText() {
        ModelSuperImpl.netWork().gankPost(request(), "/api/user/getUserInfo", listener)
        assertTrue(host.until({ got.size == 1 }, 5000))
        assertEquals(2, (got[0] as UserInfo).uid)
        ModelSuperImpl.netWork().gankPost(request { json(CommonJson.getPublicPara().put("phone", "13800000001").put("pwd", "bad").toString()) },
            "/api/Login/pwd_login", listener)
        assertTrue(host.until({ Host.lastToast() == "密码错误" }, 5000))
        ModelSuperImpl.netWork().gankPost(request { type(null) }, "/api/user/getUserInfo", listener)
        assertTrue(host.until({ got.size == 2 }, 5000))
        assertTrue(got[1] as String, (got[1] as String).contains("\"uid\":2"))
    }

    @Test
    fun logoutCodesToastAndClearUserTokenAndFlagButNotTheDevice() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cache_util", 0)
        // -10009 comes from the host's server and the other two from the local one; each must
        // clear the user, the token and the login flag but keep the device id.
        for (code in listOf(-10009, -100009, -10010)) {
            // Re-seeded on each pass so every code starts from a signed-in state.
            CacheUtil.setUser(UserInfo(uid = 9))
            CacheUtil.setToken("bogus")
            CacheUtil.setIsLogin(true)
            CacheUtil.setDeviceId("dev")
            if (code == -10009) {
                ModelSuperImpl.netWork().gankPost(request(), "/api/user/getUserInfo", listener)
                assertTrue(host.until({ CacheUtil.getToken() == "" }, 5000))
                assertEquals("登录已失效，请重新登录", Host.lastToast())
            } else {
                assertEquals("out $code", toFake({ 200 to seal("{\"code\":$code,\"message\":\"out $code\",\"data\":{\"uid\":2}}") }))
                assertEquals("", CacheUtil.getToken())
            }
            assertNull(CacheUtil.getUser())
            assertFalse(prefs.getBoolean("isLogin", true))
            assertEquals("dev", CacheUtil.getDeviceId())
        }
        // None of the three codes reaches the listener.
        assertTrue(got.isEmpty())
    }

    @Test
    fun unreadableAnswersToastRequestErrorAndSkipTheListener() {
        // Not JSON, sealed non-JSON, and code 0 with a data string that cannot become a UserInfo
        // all give the same generic toast; a non-zero code shows its own message instead.
        assertEquals("请求错误", toFake({ 200 to "not json" }))
        assertEquals("请求错误", toFake({ 200 to seal("plain words") }))
        assertEquals("请求错误", toFake({ 200 to seal("{\"code\":0,\"message\":\"\",\"data\":\"no user\"}") }))
        assertEquals("bad", toFake({ 200 to seal("{\"code\":1,\"message\":\"bad\"}") }))
        assertTrue(got.isEmpty())
    }

    @Test
    fun transportFailureToastsOrReachesTheListenerWithOverrideError() {
        // A 500 shows a toast beginning "HTTP 500" and skips the listener; overrideError(true)
        // turns it into a NetFailBean delivered to the listener with no toast.
        val toast = toFake({ 500 to "boom" })
        assertTrue(toast, toast!!.startsWith("HTTP 500"))
        assertTrue(got.isEmpty())
        assertNull(toFake({ 500 to "boom" }) { overrideError(true) })
        assertTrue((got.single() as NetFailBean).error!!.startsWith("HTTP 500"))
    }

    @Test
    fun tryAgainCountRetriesUntilAnAnswerOrGivesUp() {
        // The first two hits get 503, the third succeeds. With tryAgainCount(2) there are 1 + 2 =
        // 3 attempts, so the third succeeds and hits is 3. With tryAgainCount(1) only 2 attempts
        // are made, both fail, and got stays at 1.
        val failTwice: (Int) -> Pair<Int, String> = { n -> if (n <= 2) 503 to "" else 200 to seal("{\"code\":0,\"data\":{\"uid\":5}}") }
        assertNull(toFake(failTwice) { tryAgainCount(2) })
        assertEquals(3, hits.get())
        assertEquals(5, (got.single() as UserInfo).uid)
        val toast = toFake(failTwice) { tryAgainCount(1) }
        assertTrue(toast, toast!!.startsWith("HTTP 503"))
        assertEquals(2, hits.get())
        assertEquals(1, got.size)
    }

    @Test
    fun onlyOneNetDropsASecondCallWithTheSameTagWhileTheFirstRuns() {
        answer = { 200 to seal("{\"code\":0,\"data\":{\"uid\":2}}") }
        hits.set(0)
        // Reset in finally so later tests get immediate answers even if an assertion fails.
        delayMs = 400
        try {
            for (only in listOf(true, false)) {
                repeat(2) { ModelSuperImpl.netWork().sendOkHttpPost(request { onlyOneNet(only) }.url("$fake/x"), listener) }
                // hits is not reset between passes. With onlyOneNet(true) the second call is
                // dropped, giving got 1 and hits 1. With false, both calls run, giving 1 + 2 = 3
                // for each.
                assertTrue(host.until({ got.size == if (only) 1 else 3 }, 5000))
                assertEquals(if (only) 1 else 3, hits.get())
            }
        } finally {
            delayMs = 0
        }
    }

    @Test
    fun rsaAndAesRoundTripALongMultiBlockText() {
        val text = (1..40).joinToString(",") { "视频 block $it" }
        // The text must exceed five 117-byte chunks so RSA encryption spans several chunks, which
        // the newline check below confirms.
        assertTrue(text.toByteArray().size > 5 * 117)
        val rsa = RSAUtils.encryptByPublicKey(text, AppSettings.get("rsa_public_key"))
        assertTrue(rsa.contains("\n"))
        assertEquals(text, RSAUtils.decryptByPrivateKey(rsa, AppSettings.get("rsa_private_key")))
        // AESUtils.encrypt is checked against ECB with the key alone, while AESdecrypt is checked
        // against CBC with both key and IV.
        val ecb = Cipher.getInstance("AES/ECB/PKCS5Padding")
        ecb.init(Cipher.DECRYPT_MODE, SecretKeySpec(AppSettings.get("aes_key").toByteArray(), "AES"))
        assertEquals(text, String(ecb.doFinal(Base64.getDecoder().decode(AESUtils.encrypt(text, AppSettings.get("aes_key"))))))
        val sealed = Base64.getEncoder().encodeToString(cbc().doFinal(text.toByteArray()))
        assertEquals(text, AESUtils.AESdecrypt(sealed, "UTF-8", AppSettings.get("aes_key"), AppSettings.get("aes_iv")))
    }
}
