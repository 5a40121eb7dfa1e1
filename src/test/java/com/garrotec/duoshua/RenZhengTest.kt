/*
 * Covers real-name verification. RenZhengActivity checks the name and ID card, sends a user whose
 * fee is unpaid to PayActivity, and for a paid user runs the face check, whose outcome
 * ZIMFacade.setAnswer decides. Tests flip the server's paid flag and the face answer, and reset()
 * sets both back to false after each test so no state carries over. A verified user who reopens
 * the screen sees the saved name and card locked.
 */
package com.garrotec.duoshua

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aliyun.aliyunface.api.ZIMFacade
import com.garrotec.duoshua.activity.PayActivity
import com.garrotec.duoshua.activity.RegisterActivity
import com.garrotec.duoshua.activity.RenZhengActivity
import com.garrotec.duoshua.activity.home.HomeActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubserver.Host

/** Real-name verification and its payment. */
class RenZhengTest : AppTest() {
    @After
    fun reset() {
        ZIMFacade.setAnswer(false)
        server.setPaid("3", false)
    }

    /**
     * Fills both fields, submits, then waits 1.5 s for the resulting requests and screen changes.
     */
    private fun submit(name: String, card: String) {
        host.type("name", name)
        host.type("card", card)
        host.click("submit")
        host.run(1500)
    }

    /**
     * Waits up to 8 s for the given toast; the failure message is the last toast, so a failed run
     * shows what appeared instead.
     */
    private fun toastAfter(text: String) = assertTrue(Host.lastToast(), host.until({ Host.lastToast() == text }, 8000))

    private fun field(id: String) = host.find(id) as EditText

    /** Registers a new user through RegisterActivity, so verifying it changes no seeded user. */
    private fun registerNew(phone: String) {
        grantAll()
        CacheUtil.setIsFirst()
        host.launch(RegisterActivity::class.java)
        host.type("mobileEt", phone)
        host.click("codeTv")
        // The server records the SMS code sent to each phone; the test waits for it and types it
        // in, as a user would.
        assertTrue(host.until({ server.lastCode(phone) != null }, 5000))
        host.type("codeEt", server.lastCode(phone))
        host.type("pwdEt", "abc123")
        host.type("pwdAgainEt", "abc123")
        host.click("registerBtn")
        assertNotNull(Host.lastToast(), host.waitFor(HomeActivity::class.java, 10000))
    }

    @Test
    fun paidUserPassesFaceCheckAndIsVerified() {
        // Phone is "137" plus nanoTime mod 10^8 padded to 8 digits, and the card reuses those 8
        // digits. For example, a remainder of 12345678 gives 13712345678 and card
        // 110101198812345678, so each run registers a fresh user and card.
        val phone = "137" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        val card = "1101011988" + phone.takeLast(8)
        registerNew(phone)
        server.setPaid(phone, true)
        ZIMFacade.setAnswer(true)
        host.launch(RenZhengActivity::class.java)
        submit("王五", card)
        toastAfter("认证成功")
        // After a successful verification the screen closes.
        assertFalse(host.current() is RenZhengActivity)
        host.launch(RenZhengActivity::class.java)
        host.run(500)
        assertEquals("王五", field("name").text.toString())
        assertEquals(card, field("card").text.toString())
        // When reopened after verification, both fields are disabled and submit is hidden.
        assertFalse(field("card").isEnabled || field("name").isEnabled)
        assertEquals(View.INVISIBLE, host.find("submit")!!.visibility)
    }

    @Test
    fun unpaidUserIsSentToPayWhereNeitherWayPays() {
        signIn("13800000002")
        host.launch(RenZhengActivity::class.java)
        submit("赵六", "110101199202023456")
        val pay = host.waitFor(PayActivity::class.java, 8000)
        assertNotNull(pay)
        host.run(1000)
        assertEquals("0.01", (host.find("titleView") as TextView).text.toString())
        host.click("aliLayout")
        host.click("submit")
        toastAfter("支付失败")
        // Clears the payment-failure toast so the later null check sees only toasts shown after
        // this point.
        host.newToast()
        // WeChat: the order is fetched, but with no WeChat app the request goes nowhere.
        host.click("wxLayout")
        host.click("submit")
        host.run(2000)
        // No toast appears and the pay screen stays on top.
        assertEquals(null, host.newToast())
        assertTrue(host.current() === pay)
    }

    @Test
    fun namesAndCardsAreCheckedBeforePaying() {
        signIn("13800000002")
        host.launch(RenZhengActivity::class.java)
        submit("", "110101199202023456")
        assertEquals("名字不能为空", Host.lastToast())
        submit("赵六", "")
        assertEquals("身份证号码不能为空", Host.lastToast())
        // This card is already verified on the server, so it is refused and the screen stays open.
        submit("赵六", "110101199003071234")
        toastAfter("该身份证已认证")
        assertTrue(host.current() is RenZhengActivity)
    }

    @Test
    fun failedFaceCheckOrUnpaidOrderLeavesUserUnverified() {
        signIn("13800000002")
        // The fee is paid, but the face answer is still false from reset(), so verification fails
        // and the screen stays open.
        server.setPaid("3", true)
        host.launch(RenZhengActivity::class.java)
        submit("赵六", "110101199202023456")
        toastAfter("认证失败")
        assertTrue(host.current() is RenZhengActivity)
        val intent = Intent(RuntimeEnvironment.getApplication(), PayActivity::class.java)
            .putExtra("name", "赵六").putExtra("card", "110101199202023456")
        // PayActivity is launched directly with the name and card extras so its own submit path
        // can be checked.
        val pay = host.launch(PayActivity::class.java, intent)
        host.run(1500)
        // Unpaid at submit time, so the screen asks for payment first and stays on top.
        server.setPaid("3", false)
        host.click("submit")
        toastAfter("请先支付认证费用")
        assertTrue(host.current() === pay)
        // Paid, but the face check fails, so the pay screen shows the failure and finishes.
        server.setPaid("3", true)
        host.click("submit")
        toastAfter("认证失败")
        host.run(200)
        assertTrue(pay.isFinishing)
        host.launch(RenZhengActivity::class.java)
        host.run(500)
        // The card stays editable because the user remains unverified.
        assertTrue(field("card").isEnabled)
    }
}
