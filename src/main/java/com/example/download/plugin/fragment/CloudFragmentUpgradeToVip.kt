/*
 * Upgrades all downloads to VIP after payment, and handlePaySuccess makes the same call.
 */
package com.example.download.plugin.fragment

import android.content.Context
import com.example.download.plugin.down.DownloadVIPManager

/**
 * 支付成功升级处理
 * @param context Context
 */
internal suspend fun CloudFragment.upgradeToVip(context: Context) {
    DownloadVIPManager.upgradeAllToVip(context)
}
