/*
 * Polls the server up to five times for a WeChat Pay order. A non-null result clears the pending
 * payment state and triggers success handling.
 */
package com.example.download.plugin.fragment

import com.example.provider.flow.launchFlow
import kotlinx.coroutines.delay

/**
 * 微信支付完成后，向服务端发送轮询请求，查询是否真的支付成功了，成功以后更改VIP状态
 * @param orderNo 订单No
 */
internal suspend fun CloudFragment.startWxOrderPolling(orderNo: String) {
    for (i in 0 until 5) {
        // The first query runs at once, and the rest run one second apart.
        delay(if (i == 0) 0 else 1_000)
        launchFlow(null, {
            findOrderCall(orderNo)
        }, {
            it ?: return@launchFlow
            pendingWxOrderNo = null
            wxPayStarted = false
            wxOrderPollingJob?.cancel()
            handlePaySuccess()
        })
    }
}
