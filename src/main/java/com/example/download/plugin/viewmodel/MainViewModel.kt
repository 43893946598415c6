/*
 * ViewModel behind CloudFragment. Each method fires one API request in viewModelScope and puts the
 * reply's data, which may be null, into a LiveData or into UserBiz. Errors are only printed,
 * because error is passed as null.
 */
package com.example.download.plugin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.BuyVipBean
import com.example.data.OrderStatus
import com.example.data.VipInfoBean
import com.example.download.plugin.biz.UserBiz
import com.example.provider.ApiFactory
import com.example.provider.BaseResponse
import com.example.provider.flow.launchFlow

class MainViewModel : ViewModel() {
    val vipInfo = MutableLiveData<List<VipInfoBean>?>()
    val buyVipBean = MutableLiveData<BuyVipBean?>()
    /** null: 订单未支付 */
    val findOrderBean = MutableLiveData<OrderStatus?>()

    /**
     * Setting value directly works because viewModelScope delivers on the main thread.
     */
    fun requestVipInfo() = launchFlow(null, { ApiFactory.api.vipInfo() }) { vipInfo.value = it }

    /**
     * When no user is stored, userId is null and Retrofit leaves that query parameter out.
     */
    fun buyVip(level: Int, payType: Int) =
        launchFlow(null, { ApiFactory.api.buyVip(UserBiz.userId, level, payType) }) { buyVipBean.value = it }

    fun findOrder(orderNo: String) = launchFlow(null, { ApiFactory.api.findOrder(orderNo) }) { findOrderBean.value = it }

    /**
     * Writing UserBiz also posts the new VIP state to vipLiveData.
     */
    fun userInfo() = launchFlow(null, { ApiFactory.api.userInfo() }) { UserBiz.userInfoFromMMKV = it }

    fun saveStatistics(page: String, event: String, content: String, gameName: String) =
        launchFlow(null, { ApiFactory.api.saveStatistics(page, event, content, gameName) }) {}

    /**
     * Requests run in viewModelScope, so they are cancelled when the ViewModel is cleared.
     */
    fun <T> launchFlow(error: ((Throwable) -> Unit)?, request: suspend () -> BaseResponse<T>, success: (T?) -> Unit) =
        viewModelScope.launchFlow(error, request, success)
}
