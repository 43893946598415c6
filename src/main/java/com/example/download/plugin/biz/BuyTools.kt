/*
 * Hands an order number to PayStub and turns its boolean outcome into the callback, with call type
 * 1 for Alipay and 2 for WeChat.
 */
package com.example.download.plugin.biz

import android.content.Context
import com.example.data.BuyResult
import stubs.PayStub

object BuyTools {
    private lateinit var context: Context

    fun get() = this

    /**
     * context must be set before aliPay or wxPay, or reading the lateinit throws.
     */
    fun context(c: Context) = apply { context = c }

    fun <T : BuyResult> aliPay(result: T, callback: IBuyCallback<T>) = pay(1, result, callback)

    fun <T : BuyResult> wxPay(result: T, callback: IBuyCallback<T>) = pay(2, result, callback)

    private fun <T : BuyResult> pay(callType: Int, result: T, callback: IBuyCallback<T>) =
        PayStub.pay(context, result.orderNo()) { paid -> if (paid) callback.success(callType, result) else callback.cancel() }

    interface IBuyCallback<T> {
        fun success(callType: Int, result: T)
        fun cancel()
        fun failed(message: String)
    }
}
