package com.example.download.plugin.fragment

import com.example.provider.ApiFactory

/**
 * 使用微信支付后，向服务端查询订单支付结果
 * @param orderNo 订单ID
 * @return BaseResponse<OrderStatus>
 */
internal suspend fun CloudFragment.findOrderCall(orderNo: String) = ApiFactory.getApi().findOrder(orderNo)
