// Stand-in for the app's server: answers com.example.provider.Api from seed data in memory.
package stubs

import com.example.data.*
import com.example.provider.BaseResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(port: Int) {
    val plans = listOf(VipInfoBean(1, "VIP会员", "30"), VipInfoBean(2, "SVIP会员", "98"))
    var level = 0
    val orders = HashMap<String, Int>()
    val paid = HashSet<String>()
    val history = mutableSetOf(1L, 2L, 3L)
    val statistics = mutableListOf<String>()

    val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex ->
            val q = ex.requestURI.rawQuery.orEmpty().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val (code, data) = answer(ex.requestURI.path, q)
            val body = Gson().toJson(BaseResponse(code, null, data)).toByteArray()
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun answer(path: String, q: Map<String, String>): Pair<Int, Any?> = when (path) {
        "/vip/list" -> 200 to plans
        "/vip/statement" -> 200 to "开通会员即享高速下载"
        "/config" -> 200 to OnlineConfig(1, 0)
        "/user/info" -> 200 to UserInfo("u1", null, "120MB", level)
        "/vip/buy" -> "NO${orders.size + 1}".let { orders[it] = q["level"]!!.toInt(); 200 to BuyVipBean(it) }
        "/order/find" -> 200 to q["orderNo"]!!.takeIf { it in paid }?.let(::OrderStatus)
        "/pay/notify" -> q["orderNo"]!!.let { no ->
            orders[no]?.let { paid += no; level = maxOf(level, it); 200 } ?: 404
        } to null
        "/history/del" -> (if (history.remove(q["id"]!!.toLong())) 200 else 404) to null
        "/statistics" -> { statistics += "${q["event"]}|${q["content"]}"; 200 to null }
        else -> 404 to null
    }
}
