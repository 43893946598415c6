/*
 * Reacts to a VIP purchase outcome for a CloudFragment. On success it looks up the order through
 * the fragment's view model. On cancel it reopens the VIP screen and records a statistic.
 */
package com.example.download.plugin.fragment

import com.example.data.BuyResult
import com.example.download.plugin.activity.VipActivity
import com.example.download.plugin.biz.BuyTools

/**
 * VIP购买 - 消息回调
 */
class AliBuyCallback(
    private val fragment: CloudFragment,
    private val result: BuyResult
) : BuyTools.IBuyCallback<BuyResult> {
    /**
     * Queries the order number held since construction, and the data argument is ignored.
     */
    override fun success(callType: Int, data: BuyResult) {
        // 开通VIP，支付成功
        fragment.vm?.findOrder(result.orderNo())
    }

    override fun cancel() {
        // 开通VIP，取消VIP开通
        fragment.context?.let {
            VipActivity.start(it, fragment.gameName)
        }
        fragment.vm?.saveStatistics("CloudFragment", "支付取消", "来源-${fragment.eventContent}", fragment.gameName)
    }

    override fun failed(message: String) {
        // 无需处理
    }
}
