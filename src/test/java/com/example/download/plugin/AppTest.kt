/*
 * Robolectric tests that drive the cloud fragment and the VIP page against StubServer and PayStub,
 * which work on real background threads. TestApp restarts the server on base_url's port and resets
 * payment and config state at each app start. until runs the main looper and sleeps until a
 * condition holds, then the tests assert on rows, toasts and server state.
 */
package com.example.download.plugin

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.example.data.*
import com.example.download.plugin.activity.MainActivity
import com.example.download.plugin.activity.VipActivity
import com.example.download.plugin.activity.WebViewActivity
import com.example.download.plugin.biz.OnlineBiz
import com.example.download.plugin.biz.UserBiz
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.PayStub
import stubs.StubServer
import java.io.File
import java.net.URL
import java.time.Duration

class TestApp : PluginApp() {
    override fun onCreate() {
        // Stops the previous test's server so the port can be bound again.
        server?.http?.stop(0)
        server = StubServer(URL(getString(R.string.base_url)).port)
        // These objects outlive a single test, so they are cleared before super.onCreate requests
        // the config again.
        PayStub.willPay = false
        OnlineBiz.onlineConfig = null
        super.onCreate()
    }

    companion object {
        var server: StubServer? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server get() = TestApp.server!!
    /**
     * buildActivity only makes controllers; setup, pause and resume drive the lifecycle.
     */
    private val cloud = buildActivity(MainActivity::class.java)
    private val rows get() = cloud.get().findViewById<ViewGroup>(R.id.llTasks)
    private val vip = buildActivity(VipActivity::class.java, Intent().putExtra("gameName", "游戏"))
    private val b get() = vip.get().binding

    /**
     * Runs up to 500 rounds of 20 ms looper time plus 20 ms real sleep, so about 10 s of wall time
     * pass before it fails.
     */
    private fun until(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Writes straight to SQLite, bypassing Room; values are given in id, name, path, vip order.
     */
    private fun insertTasks(values: String) = PluginApp.db.openHelper.writableDatabase.execSQL("INSERT INTO task VALUES $values")

    /**
     * Also true for an empty list.
     */
    private fun cloudAllVip() = (0 until rows.childCount).all { rows.getChildAt(it).findViewById<TextView>(R.id.tvName).text.endsWith("VIP") }

    private fun delete(row: Int) = rows.getChildAt(row).findViewById<View>(R.id.btnDel).performClick()

    @Test
    fun cloudListsAndDeletesTasks() {
        val apk = File.createTempFile("task", ".apk")
        // Task 1 has a real temp file; task 9's path does not exist, and the server history holds
        // only ids 1, 2 and 3.
        insertTasks("(1, '甲', '${apk.path}', 0), (9, '乙', '/none.apk', 0)")
        cloud.setup()
        // Waiting for userId and onlineConfig lets the startup requests finish before deleting.
        until { rows.childCount == 2 && UserBiz.userId != null && OnlineBiz.onlineConfig != null }
        delete(0)
        until { rows.childCount == 1 }
        // Deleting task 1 must remove both the file and server id 1.
        assertFalse(apk.exists() || 1L in server.history)
        delete(0)
        // The server answers 404 for id 9, so the test expects the failure toast and the row to
        // stay.
        until { getTextOfLatestToast() == "删除失败" }
        assertEquals(1, rows.childCount)
    }

    @Test
    fun cloudBuysVipWithAlipay() {
        insertTasks("(1, '甲', '/a.apk', 0), (2, '乙', '/b.apk', 0)")
        val btnVip = cloud.setup().get().findViewById<View>(R.id.btnVip)
        btnVip.performClick()
        // willPay starts false, so the first purchase is cancelled; AliBuyCallback saves this
        // statistic and opens VipActivity.
        until { server.statistics == listOf("支付取消|来源-云存储") }
        assertEquals(VipActivity::class.java.name, shadowOf(cloud.get()).nextStartedActivity.component!!.className)
        PayStub.willPay = true
        btnVip.performClick()
        // Order NO2 is now paid at plan level 1, so findOrder returns it, the tasks become VIP,
        // and the VIP user hides the button.
        until { rows.childCount == 2 && cloudAllVip() && btnVip.visibility == View.GONE }
    }

    @Test
    fun cloudBuysVipWithWechatByPollingOnResume() {
        insertTasks("(1, '甲', '/a.apk', 0)")
        cloud.setup()
        until { rows.childCount == 1 && OnlineBiz.onlineConfig != null }
        // Pay type 2 sends the purchase through WeChat, whose success callback does nothing.
        OnlineBiz.onlineConfig = OnlineConfig(2, 0)
        PayStub.willPay = true
        cloud.get().findViewById<View>(R.id.btnVip).performClick()
        until { server.paid.isNotEmpty() }
        // The server has the payment, but the list does not change until the fragment resumes.
        assertFalse(cloudAllVip())
        // Resuming starts the polling job for the pending order, which the test expects to upgrade
        // the tasks and the user.
        cloud.pause().resume()
        until { cloudAllVip() && UserBiz.userVipState }
    }

    @Test
    fun vipPageOpensWithPlansStateAndAgreement() {
        server.level = 1
        // A stored level-1 user is VIP but not SVIP.
        UserBiz.userInfoFromMMKV = UserInfo("u1", null, "2GB", 1)
        vip.setup()
        until { b.recyclerView.childCount == 2 && b.tvVipContent.text.isNotEmpty() }
        // So the second plan starts selected, per the VipAdapter rule.
        assertTrue(b.recyclerView.getChildAt(1).isSelected && !b.recyclerView.getChildAt(0).isSelected)
        assertEquals("您已经是VIP会员/1TB25", "${b.tvVipState.text}${b.tvDesc.text}${b.idProgressBar.progress}")
        assertTrue(b.tvTime.text.startsWith("限时：00:0"))
        b.idVipTvTxt.performClick()
        // The agreement link's intent is replayed into a real WebViewActivity.
        val web = buildActivity(WebViewActivity::class.java, shadowOf(vip.get()).nextStartedActivity).setup().get()
        assertEquals("会员协议", web.title)
        assertTrue(shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl.endsWith("vip_service.html"))
    }

    @Test
    fun vipPagePaysWithAlipay() {
        insertTasks("(1, '甲', '/a.apk', 0)")
        vip.setup()
        b.llWechat.performClick()
        b.llAlipay.performClick()
        assertTrue(b.ivAlipay.isSelected && !b.ivWechat.isSelected)
        until { b.recyclerView.childCount == 2 }
        b.tvPay.performClick()
        until { getTextOfLatestToast() == "支付取消" && "支付取消|来源-会员页-支付宝" in server.statistics }
        // A cancelled payment never reaches pay/notify, so the server level stays 0.
        assertEquals(0, server.level)
        PayStub.willPay = true
        b.tvPay.performClick()
        until { vip.get().isFinishing && "支付成功|来源-会员页-支付宝" in server.statistics }
        // A non-VIP user with gameName 游戏 has plan 0 selected, which is level 1, so paying raises
        // the server level to 1.
        assertEquals("支付成功" to 1, getTextOfLatestToast() to server.level)
        until { UserBiz.userVipState && runBlocking { PluginApp.db.taskDao().flowAll().first() }.all { it.vip } }
    }

    @Test
    fun vipPagePaysWithWechatForcedByConfig() {
        // Waits for the startup config so the late reply does not replace the override below.
        until { OnlineBiz.onlineConfig != null }
        OnlineBiz.onlineConfig = OnlineConfig(1, 2)
        PayStub.willPay = true
        vip.setup()
        // show_pay_type 2 hides the pay-type choice.
        assertEquals(View.GONE, b.llPay.visibility)
        until { b.recyclerView.childCount == 2 }
        b.tvPay.performClick()
        until { server.paid.isNotEmpty() }
        // The page is expected to stay open after a WeChat payment until pause and resume let it
        // see the paid order.
        assertFalse(vip.get().isFinishing)
        vip.pause().resume()
        until { vip.get().isFinishing && UserBiz.userVipState }
        assertEquals(1, server.level)
    }
}
