/*
 * Data classes for server replies; HistoryBean is the only Room entity, stored in table task with
 * id as primary key.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

data class VipInfoBean(val level: Int, val name: String, val price: String)

@Entity(tableName = "task")
data class HistoryBean(@PrimaryKey val id: Long, val name: String, val path: String, val vip: Boolean)

data class OrderStatus(val orderNo: String)

/** level: 0 普通, 1 VIP, 2 SVIP */
data class UserInfo(val userId: String, val avatar: String?, val storage_used: String?, val level: Int)

data class OnlineConfig(val default_pay_type: Int, val show_pay_type: Int)
