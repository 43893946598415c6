/*
 * Gives payment code one order number for any purchase result.
 */
package com.example.data

interface BuyResult {
    fun orderNo(): String
}

data class BuyVipBean(val orderNo: String) : BuyResult {
    override fun orderNo() = orderNo
}
