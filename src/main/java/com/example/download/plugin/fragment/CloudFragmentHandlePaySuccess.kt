package com.example.download.plugin.fragment

import android.content.Context
import com.example.download.plugin.down.DownloadVIPManager

/**
 * 支付成功处理
 * @param context Context
 */
internal suspend fun CloudFragment.handlePaySuccess(context: Context) {
    // Same call as upgradeToVip; change both together.
    DownloadVIPManager.upgradeAllToVip(context)
}
