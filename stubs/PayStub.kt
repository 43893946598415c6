// Stand-in for the Alipay and WeChat Pay SDKs: unpaid unless a test sets willPay; paying
// sends the server the payment notice.
package stubs

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.download.plugin.R
import java.net.URL
import kotlin.concurrent.thread

object PayStub {
    var willPay = false

    fun pay(context: Context, orderNo: String, result: (Boolean) -> Unit) {
        val url = context.getString(R.string.base_url) + "pay/notify?orderNo=$orderNo"
        val paid = willPay
        thread {
            val ok = paid && runCatching { URL(url).readText() }.isSuccess
            Handler(Looper.getMainLooper()).post { result(ok) }
        }
    }
}
