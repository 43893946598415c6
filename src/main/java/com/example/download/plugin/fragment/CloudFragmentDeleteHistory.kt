/*
 * Asks the server to delete one history record for the current user and returns the response.
 */
package com.example.download.plugin.fragment

import com.example.data.HistoryBean
import com.example.download.plugin.biz.UserBiz
import com.example.provider.ApiFactory
import com.example.provider.BaseResponse

/**
 * 删除云端历史记录
 * @param bean HistoryBean
 * @return BaseResponse<Any?>?
 */
internal suspend fun CloudFragment.deleteHistory(bean: HistoryBean): BaseResponse<Any?>? {
    // Returns null when no user id is available.
    val userId = UserBiz.getInstance()?.userId ?: return null
    return ApiFactory.getApi().delHistoryRecord(userId, bean.id)
}
