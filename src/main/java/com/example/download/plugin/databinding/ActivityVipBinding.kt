/*
 * View binding for activity_vip, written by hand: each view is looked up by id once when the
 * binding is built, and getRoot returns the inflated view.
 */
package com.example.download.plugin.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.download.plugin.R

class ActivityVipBinding(private val rootView: View) : ViewBinding {
    /**
     * T comes from the declared property type, so a view of another class fails with
     * ClassCastException while the binding is being built.
     */
    private fun <T : View> v(id: Int): T = rootView.findViewById(id)

    val idIvPrivate: ImageView = v(R.id.idIvPrivate)
    val headImg: ImageView = v(R.id.headImg)
    val tvVipState: TextView = v(R.id.tvVipState)
    val tvTime: TextView = v(R.id.tvTime)
    val tvUsed: TextView = v(R.id.tvUsed)
    val idProgressBar: ProgressBar = v(R.id.idProgressBar)
    val tvDesc: TextView = v(R.id.tvDesc)
    val recyclerView: RecyclerView = v(R.id.recyclerView)
    val llPay: View = v(R.id.llPay)
    val llAlipay: View = v(R.id.llAlipay)
    val ivAlipay: ImageView = v(R.id.ivAlipay)
    val llWechat: View = v(R.id.llWechat)
    val ivWechat: ImageView = v(R.id.ivWechat)
    val tvPay: TextView = v(R.id.tvPay)
    val idVipTvTxt: TextView = v(R.id.idVipTvTxt)
    val tvVipContent: TextView = v(R.id.tvVipContent)

    override fun getRoot() = rootView

    companion object {
        /**
         * The layout is inflated without a parent, so the root's layout_ attributes are not used
         * during inflation.
         */
        fun inflate(inflater: LayoutInflater) = ActivityVipBinding(inflater.inflate(R.layout.activity_vip, null))
    }
}
