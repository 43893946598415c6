/*
 * Marks every stored download task as VIP through TaskDao.
 */
package com.example.download.plugin.down

import android.content.Context
import com.example.download.plugin.PluginApp

object DownloadVIPManager {
    /** 支付成功后，把所有下载任务升级为 VIP */
    suspend fun upgradeAllToVip(context: Context) = PluginApp.db.taskDao().upgradeAllToVip()
}
