/*
 * Handles WeChat Pay VIP purchase outcomes for a CloudFragment. Only cancel acts: it reopens the
 * VIP screen and records a statistic.
 */
package com.example.download.plugin.fragment

import com.example.data.BuyResult
import com.example.download.plugin.activity.VipActivity
import com.example.download.plugin.biz.BuyTools

/**
 * VIP购买 - 消息回调
 */
class WxBuyCallback(private val fragment: CloudFragment) : BuyTools.IBuyCallback<BuyResult> {
    /**
     * The order is not queried here, unlike AliBuyCallback.success.
     */
    override fun success(callType: Int, data: BuyResult) {
        // 无需处理
    }

    override fun cancel() {
        // 开通VIP，取消VIP开通
        fragment.context?.let {
            VipActivity.start(it, fragment.gameName)
        }
        // This is logged even when the fragment has no context and the VIP screen was not opened.
        fragment.vm?.saveStatistics("CloudFragment", "支付取消", "来源-${fragment.eventContent}", fragment.gameName)
    }

    override fun failed(message: String) {
        // 无需处理
    }
}
