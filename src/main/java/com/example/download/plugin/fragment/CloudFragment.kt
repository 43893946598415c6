/*
 * Shows the download task list and a VIP button, and runs a VIP purchase. The button fetches
 * plans; the first plan is bought with the configured pay type; the resulting order goes to WeChat
 * or Alipay. Alipay success goes through AliBuyCallback, which looks up the order. WeChat relies
 * on onResume starting a polling job for the pending order number. A paid order reloads user info
 * and upgrades every task to VIP. The list follows a Room flow collected from onResume, so deletes
 * and upgrades redraw the rows.
 */
package com.example.download.plugin.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.data.HistoryBean
import com.example.download.plugin.PluginApp
import com.example.download.plugin.R
import com.example.download.plugin.biz.BuyTools
import com.example.download.plugin.biz.OnlineBiz
import com.example.download.plugin.biz.UserBiz
import com.example.download.plugin.viewmodel.MainViewModel
import com.example.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CloudFragment : Fragment(R.layout.fragment_cloud) {
    /**
     * gameName and eventContent are passed to statistics and to VipActivity by the buy callbacks.
     */
    var gameName = "存储区"
    var eventContent = "云存储"
    var vm: MainViewModel? = null
    /**
     * Both are set when a WeChat payment starts; onResume polls only while both are set.
     */
    var pendingWxOrderNo: String? = null
    var wxPayStarted = false
    var wxOrderPollingJob: Job? = null
    /**
     * Kept so onResume does not start a second collector while one is still running.
     */
    private var collectJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // vm is assigned before the observers below, which all reach it through vm?.
        vm = ViewModelProvider(this)[MainViewModel::class.java]
        val btnVip = view.findViewById<View>(R.id.btnVip)
        // The VIP button is hidden whenever the user is VIP.
        UserBiz.vipLiveData.observe(viewLifecycleOwner) { btnVip.isVisible = !it }
        btnVip.setOnClickListener { vm?.requestVipInfo() }
        // 开通VIP：购买服务端列出的第一个套餐
        vm?.vipInfo?.observe(viewLifecycleOwner) { plans ->
            plans?.firstOrNull()?.let { vm?.buyVip(it.level, OnlineBiz.onlineConfig?.default_pay_type ?: 1) }
        }
        // Each non-null buy result starts payment: pay type 2 goes to WeChat, and any other type,
        // including a missing config, goes to Alipay.
        vm?.buyVipBean?.observe(viewLifecycleOwner) {
            it ?: return@observe
            val tools = BuyTools.get().context(requireContext())
            if (OnlineBiz.onlineConfig?.default_pay_type == 2) {
                // The order is remembered before paying, so a later onResume can poll it.
                pendingWxOrderNo = it.orderNo
                wxPayStarted = true
                tools.wxPay(it, WxBuyCallback(this))
            } else tools.aliPay(it, AliBuyCallback(this, it))
        }
        // A non-null order status means the order is paid, so user info is reloaded and all tasks
        // are upgraded.
        vm?.findOrderBean?.observe(viewLifecycleOwner) {
            if (it != null) {
                vm?.userInfo()
                lifecycleScope.launch { upgradeToVip(requireContext()) }
            }
        }
        // Loading user info on every view creation also refreshes vipLiveData through UserBiz.
        vm?.userInfo()
    }

    override fun onResume() {
        super.onResume()
        // collectTasks suspends as long as the flow runs, so a new collector starts only when the
        // old job is gone.
        if (collectJob?.isActive != true) collectJob = lifecycleScope.launch { collectTasks() }
        val orderNo = pendingWxOrderNo
        // At most one polling job runs at a time, and only after a WeChat payment has started.
        if (wxPayStarted && orderNo != null && wxOrderPollingJob?.isActive != true) {
            wxOrderPollingJob = lifecycleScope.launch { startWxOrderPolling(orderNo) }
        }
    }

    /**
     * All rows are rebuilt on each emission; VIP tasks get a " VIP" suffix on their name.
     */
    fun showTasks(tasks: List<HistoryBean>) {
        val list = requireView().findViewById<ViewGroup>(R.id.llTasks)
        list.removeAllViews()
        for (bean in tasks) {
            val row = layoutInflater.inflate(R.layout.item_task, list, false)
            row.findViewById<TextView>(R.id.tvName).text = if (bean.vip) "${bean.name} VIP" else bean.name
            row.findViewById<View>(R.id.btnDel).setOnClickListener {
                lifecycleScope.launch {
                    val file = File(bean.path)
                    // An existing file is removed, with its history, on the IO dispatcher.
                    // Otherwise the row is deleted locally only when deleteHistory returns
                    // non-null, and an exception from it shows the failure toast.
                    if (file.exists()) withContext(Dispatchers.IO) { deleteApkAndHistory(file, bean) }
                    else try {
                        if (deleteHistory(bean) != null) deleteHistoryInUi(bean)
                    } catch (e: Exception) {
                        deleteApkAndHistoryFailed()
                    }
                }
            }
            list.addView(row)
        }
    }

    fun deleteHistoryInUi(bean: HistoryBean) {
        // Deletes the row from Room; the flow then emits, and showTasks redraws the list without
        // it.
        lifecycleScope.launch { PluginApp.db.taskDao().delete(bean) }
    }

    fun deleteApkAndHistoryFailed() = ToastUtils.show("删除失败")

    /**
     * Reloads user info, then runs the suspend handlePaySuccess overload in the fragment's scope.
     */
    fun handlePaySuccess() {
        vm?.userInfo()
        lifecycleScope.launch { handlePaySuccess(requireContext()) }
    }
}

/**
 * Bridges the task flow to showTasks; emit runs in the collecting coroutine, which is on
 * lifecycleScope's main dispatcher.
 */
class TasksCollector(private val fragment: CloudFragment) : FlowCollector<List<HistoryBean>> {
    override suspend fun emit(value: List<HistoryBean>) = fragment.showTasks(value)
}
