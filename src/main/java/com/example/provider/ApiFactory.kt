/*
 * Declares the server API as Retrofit suspend functions that each return a code/msg/data envelope.
 * It builds one shared client against the base_url string resource, using Gson conversion.
 */
package com.example.provider

import com.example.data.*
import com.example.download.plugin.PluginApp
import com.example.download.plugin.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * launchFlow passes on only data; code and msg are not checked there.
 */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)

interface Api {
    @GET("vip/list") suspend fun vipInfo(): BaseResponse<List<VipInfoBean>>
    /**
     * Parameters go in the URL query string even for POST.
     */
    @POST("vip/buy") suspend fun buyVip(@Query("userId") userId: String?, @Query("level") level: Int, @Query("payType") payType: Int): BaseResponse<BuyVipBean>
    @GET("order/find") suspend fun findOrder(@Query("orderNo") orderNo: String): BaseResponse<OrderStatus>
    @GET("user/info") suspend fun userInfo(): BaseResponse<UserInfo>
    @GET("vip/statement") suspend fun serviceStatement(): BaseResponse<String>
    @GET("config") suspend fun onlineConfig(): BaseResponse<OnlineConfig>
    @POST("history/del") suspend fun delHistoryRecord(@Query("userId") userId: String, @Query("id") id: Long): BaseResponse<Any?>
    @POST("statistics") suspend fun saveStatistics(@Query("page") page: String, @Query("event") event: String, @Query("content") content: String, @Query("gameName") gameName: String): BaseResponse<Any?>
}

object ApiFactory {
    @JvmField
    val api: Api = Retrofit.Builder().baseUrl(PluginApp.app.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)

    fun getApi() = api
}
