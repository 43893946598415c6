/*
 * Deletes a local package file, then its server history record, and reports the outcome on the
 * main thread.
 */
package com.example.download.plugin.fragment

import com.example.data.HistoryBean
import com.example.download.plugin.biz.UserBiz
import com.example.provider.ApiFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 删除安装包和历史记录
 * @param file File
 * @param bean HistoryBean
 */
internal suspend fun CloudFragment.deleteApkAndHistory(file: File, bean: HistoryBean) {
    if (file.exists()) {
        file.delete()
    }
    // With no user id the file is already deleted, but neither UI callback runs.
    val userId = UserBiz.getInstance()?.userId ?: return
    try {
        ApiFactory.getApi().delHistoryRecord(userId, bean.id)
        withContext(Dispatchers.Main) {
            deleteHistoryInUi(bean)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            deleteApkAndHistoryFailed()
        }
    }
}
