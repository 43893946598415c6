/*
 * Holds two app-wide objects: OnlineBiz caches the server config requested at startup, and UserBiz
 * keeps the user as JSON in SharedPreferences and pushes VIP state to a LiveData.
 */
package com.example.download.plugin.biz

import androidx.lifecycle.MutableLiveData
import com.example.data.OnlineConfig
import com.example.data.UserInfo
import com.example.download.plugin.PluginApp
import com.example.provider.ApiFactory
import com.example.provider.flow.launchFlow
import com.google.gson.Gson
import kotlinx.coroutines.MainScope

object OnlineBiz {
    var onlineConfig: OnlineConfig? = null

    fun getInstance() = this

    /**
     * Sets onlineConfig to the reply's data, which may be null; a failed request leaves it
     * unchanged.
     */
    fun requestConfig() = MainScope().launchFlow(null, { ApiFactory.api.onlineConfig() }) { onlineConfig = it }
}

/** 用户信息存于 SharedPreferences */
object UserBiz {
    /**
     * Read anew on each access; it needs PluginApp.app to be set.
     */
    private val sp get() = PluginApp.app.getSharedPreferences("user", 0)
    val vipLiveData = MutableLiveData<Boolean>()

    /**
     * Each read parses the JSON again; each write saves with apply and then posts the VIP state,
     * so observers see it on a later main-thread pass.
     */
    var userInfoFromMMKV: UserInfo?
        get() = sp.getString("user", null)?.let { Gson().fromJson(it, UserInfo::class.java) }
        set(value) {
            sp.edit().putString("user", Gson().toJson(value)).apply()
            refreshVipLiveData()
        }
    val userId get() = userInfoFromMMKV?.userId
    /**
     * Level 1 or 2 counts as VIP; no stored user counts as level 0.
     */
    val userVipState get() = (userInfoFromMMKV?.level ?: 0) > 0
    val userSVIP get() = userInfoFromMMKV?.level == 2

    fun getInstance() = this

    fun refreshVipLiveData() = vipLiveData.postValue(userVipState)
}
