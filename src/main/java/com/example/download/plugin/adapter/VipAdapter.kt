/*
 * Lists VIP plans as text rows showing name and price, keeps one selected index and reports each
 * tap to the listener.
 */
package com.example.download.plugin.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.data.VipInfoBean
import com.example.download.plugin.R
import com.example.download.plugin.biz.UserBiz
import com.example.util.ChannelUtils

/**
 * The starting selection is index 1 for a VIP who is not SVIP, or on channel 6034 when gameName is
 * 我的 or 存储区, else 0; && binds tighter than ||. minOf caps it at the last index, so one plan gives
 * 0 and an empty list gives -1, which marks no row.
 */
class VipAdapter(private val list: List<VipInfoBean>, gameName: String, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 默认选中项，规则同 VipActivity.initRecyclerView
    private var selected = if (UserBiz.userVipState && !UserBiz.userSVIP ||
        ChannelUtils.getChannel() == "6034" && (gameName == "我的" || gameName == "存储区")
    ) minOf(1, list.size - 1) else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip, parent, false)) {}

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item_vip root must be a TextView, or this cast throws.
        val tv = holder.itemView as TextView
        tv.text = "${list[position].name}\n¥${list[position].price}"
        tv.isSelected = position == selected
        // A tap stores the position and redraws all rows, so the old row loses its selected state
        // before the listener hears of it.
        tv.setOnClickListener {
            selected = position
            notifyDataSetChanged()
            listener.onItemClick(position)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
