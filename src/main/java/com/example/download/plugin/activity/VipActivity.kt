/*
 * Shows a membership purchase screen that loads plans, lets the user pick a plan and Alipay or
 * WeChat, requests an order and hands it to BuyTools, then confirms payment through vm.findOrder.
 * An Alipay success callback triggers one findOrder call. For WeChat, the order number is kept and
 * onResume starts a short polling job when the user comes back. The findOrderBean observer stops
 * polling and calls handlePaySuccess, which the payHandled flag limits to one run. The screen also
 * shows a five-minute countdown, storage usage and the current VIP level.
 */
package com.example.download.plugin.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.basemodel.BaseMVVMActivity
import com.example.data.BuyVipBean
import com.example.data.VipInfoBean
import com.example.download.plugin.adapter.VipAdapter
import com.example.download.plugin.biz.BuyTools
import com.example.download.plugin.biz.OnlineBiz
import com.example.download.plugin.biz.UserBiz
import com.example.download.plugin.databinding.ActivityVipBinding
import com.example.download.plugin.down.DownloadVIPManager
import com.example.download.plugin.viewmodel.MainViewModel
import com.example.provider.ApiFactory
import com.example.util.ChannelUtils
import com.example.util.GlideUtil
import com.example.util.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VipActivity : BaseMVVMActivity<MainViewModel, ActivityVipBinding>() {
    var gameName: String = ""
    private var payType = 1 //选择支付方式 1:支付宝  2:微信
    var payStr: String = "支付宝"
    private var selectedVip: VipInfoBean? = null
    private var vipList: List<VipInfoBean>? = null

    /**
     * 0 shows both payment choices; 1 hides them and forces Alipay; any other value hides them and
     * forces WeChat.
     */
    private var showPayType = 0

    /**
     * Set when a WeChat order is handed off; while it is non-null, a null findOrder result is
     * treated as not yet paid rather than as a failure.
     */
    private var pendingWxOrderNo: String? = null
    /**
     * Lets onResume start polling only after a WeChat payment was actually launched.
     */
    private var wxPayStarted = false
    /**
     * Keeps handlePaySuccess from running twice, since both polling and repeated LiveData
     * emissions can deliver a success result.
     */
    private var payHandled = false
    private var wxOrderPollingJob: Job? = null

    override fun getViewBinding(): ActivityVipBinding {
        return ActivityVipBinding.inflate(layoutInflater)
    }

    /**
     * The hour part is fixed at "00" because the countdown never exceeds five minutes; for
     * example, 185000 ms gives 185 s, which is 3 minutes and 5 seconds, so the result is
     * "00:03:05".
     */
    private fun formatTime(millisUntilFinished: Long): String {
        val totalSeconds = millisUntilFinished / 1000
        val minutes = (totalSeconds / 60).toInt()
        val seconds = (totalSeconds % 60).toInt()
        val minStr = if (minutes < 10) "0$minutes" else "$minutes"
        val secStr = if (seconds < 10) "0$seconds" else "$seconds"
        return "00:$minStr:$secStr"
    }

    private fun handlePaySuccess() {
        if (payHandled) return
        payHandled = true
        ToastUtils.show("支付成功")
        vm?.userInfo()
        UserBiz.getInstance()?.refreshVipLiveData()
        binding.tvVipState.text = "您已经是超级会员"
        vm?.saveStatistics("VipActivity", "支付成功", "来源-会员页-${payStr}", gameName)
        lifecycleScope.launch {
            DownloadVIPManager.upgradeAllToVip(this@VipActivity)
        }
        finish()
    }

    override fun doInit() {
        gameName = intent.getStringExtra("gameName").toString()
        binding.idIvPrivate.isSelected = true

        // Falls back to Alipay (1) when the online config or its field is missing.
        payType = OnlineBiz.getInstance()?.onlineConfig?.default_pay_type ?: 1
        showPayType = OnlineBiz.getInstance()?.onlineConfig?.show_pay_type ?: 0
        val headImg = UserBiz.getInstance()?.userInfoFromMMKV?.avatar
        GlideUtil.load(this, headImg, binding.headImg)

        timerStart()

        if (showPayType == 0) {
            binding.llPay.visibility = View.VISIBLE
            if (payType == 2) {
                binding.ivWechat.isSelected = true
                binding.ivAlipay.isSelected = false
                payStr = "微信"
            } else {
                binding.ivAlipay.isSelected = true
                binding.ivWechat.isSelected = false
                payStr = "支付宝"
            }
        } else {
            binding.llPay.visibility = View.GONE
            // With the choices hidden the user cannot switch, so the config decides: 1 keeps
            // Alipay and anything else means WeChat.
            payType = if (showPayType == 1) 1 else 2
        }
        //获取vip信息
        vm?.requestVipInfo()
        vm?.vipInfo?.observe(this) {
            if (it != null) {
                vipList = it
                initRecyclerView(it)
            }
        }
        vm?.buyVipBean?.observe(this) {
            if (it != null) {
                // The WeChat success callback is left empty; payment is confirmed by polling in
                // onResume once the user returns from WeChat.
                if (payType == 2) {
                    pendingWxOrderNo = it.orderNo
                    wxPayStarted = true
                    BuyTools.get().context(this).wxPay(it, object : BuyTools.IBuyCallback<BuyVipBean> {
                        override fun success(callType: Int, result: BuyVipBean) {
                        }

                        override fun cancel() {
                            vm?.saveStatistics("VipActivity", "支付取消", "来源-会员页-${payStr}", gameName)
                            ToastUtils.show("支付取消")
                        }

                        override fun failed(message: String) {
                            ToastUtils.show(if (message.isBlank()) "支付失败" else message)
                        }
                    })
                } else {
                    BuyTools.get().context(this).aliPay(it, object : BuyTools.IBuyCallback<BuyVipBean> {
                        override fun success(callType: Int, result: BuyVipBean) {
                            // Alipay reports back inside the app, so a single order check is
                            // enough.
                            vm?.findOrder(it.orderNo)
                        }

                        override fun cancel() {
                            vm?.saveStatistics("VipActivity", "支付取消", "来源-会员页-${payStr}", gameName)
                            ToastUtils.show("支付取消")
                        }

                        override fun failed(message: String) {
                            ToastUtils.show(if (message.isBlank()) "支付失败" else message)
                        }
                    })
                }
            }
        }

        // A non-null result means the order is paid; polling state is cleared first so later null
        // results no longer count as pending WeChat checks.
        vm?.findOrderBean?.observe(this) {
            if (it != null) {
                pendingWxOrderNo = null
                wxPayStarted = false
                wxOrderPollingJob?.cancel()
                handlePaySuccess()
            } else {
                // A polling miss during a pending WeChat order stays silent so the remaining
                // checks can still succeed.
                if (pendingWxOrderNo != null) {
                    return@observe
                }
                ToastUtils.show("支付失败")
                vm?.saveStatistics("VipActivity", "支付失败", "来源-会员页-${payStr}", gameName)
            }
        }


        // Fills the service statement text from the API; a null result leaves the layout's text
        // unchanged.
        vm?.launchFlow(null, {
            ApiFactory.api.serviceStatement()
        }, {
            if (it != null) {
                binding.tvVipContent.text = it
            }
        })


    }

    companion object {
        /*
        启动
         */
        @JvmStatic
        fun start(context: Context, gameName: String) {
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtra("gameName", gameName)
            context.startActivity(intent)
        }
    }

    /**
     * Picks the default plan before building the list: with three plans and a VIP user who is not
     * SVIP, index 1 is chosen. A one-item list falls back to index 0, and an empty list leaves
     * selectedVip null, so the pay button sends level 0.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView(it: List<VipInfoBean>) {
        // 默认选中第一项
        selectedVip = it.getOrNull(0)
        // 已是VIP但不是SVIP时，默认选中第二项
        if (UserBiz.getInstance()?.userVipState == true && UserBiz.getInstance()?.userSVIP != true) {
            selectedVip = it.getOrNull(1) ?: selectedVip
        }

        // For this channel and these two values of gameName, the second plan is also preferred,
        // falling back to the earlier choice when there is only one plan.
        if (ChannelUtils.getChannel() == "6034" && (gameName == "我的" || gameName == "存储区")) {
            selectedVip = it.getOrNull(1) ?: selectedVip
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = VipAdapter(it, gameName, object : VipAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectedVip = it[position]
            }
        })
        adapter.notifyDataSetChanged()
        binding.recyclerView.adapter = adapter
    }

    /**
     * Returns without polling when there is no pending order or a job is already running.
     * Otherwise it queries the order five times, at 0, 1, 2, 3 and 4 seconds, and each result goes
     * to the findOrderBean observer.
     */
    private fun startWxOrderPolling() {
        val orderNo = pendingWxOrderNo ?: return
        if (wxOrderPollingJob?.isActive == true) return
        wxOrderPollingJob?.cancel()
        wxOrderPollingJob = lifecycleScope.launch {
            repeat(5) { index ->
                delay(if (index == 0) 0L else 1000L)
                vm?.findOrder(orderNo)
            }
        }
    }

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private val TOTAL_TIME = 5 * 60 * 1000 // 总时长（毫秒）
    /**
     * Ticks once per second. It is built with the activity, started in doInit and cancelled in
     * onDestroy.
     */
    private val timer: CountDownTimer = object : CountDownTimer(TOTAL_TIME.toLong(), 1000) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            val timeStr = formatTime(millisUntilFinished)
            binding.tvTime.text = "限时：$timeStr"
        }

        override fun onFinish() {

        }
    }

    //开始计时
    private fun timerStart() {
        timer.start()
    }

    // 绑定点击事件
    override fun doListener() {
        binding.llAlipay.setOnClickListener {
            binding.ivAlipay.isSelected = true
            binding.ivWechat.isSelected = false
            payType = 1
            payStr = "支付宝"
        }

        binding.llWechat.setOnClickListener {
            binding.ivWechat.isSelected = true
            binding.ivAlipay.isSelected = false
            payType = 2
            payStr = "微信"
        }


        binding.idVipTvTxt.setOnClickListener {
            WebViewActivity.start(this,"https://agreements.example/aliXY/jn_vip_service.html","会员协议")
        }

        // Sends level 0 when no plan is selected. The resulting order then arrives through the
        // buyVipBean observer.
        binding.tvPay.setOnClickListener {
            vm?.saveStatistics("VipActivity", "会员页支付", "点击", "")
            vm?.buyVip(selectedVip?.level ?: 0, payType)
        }
    }

    /**
     * Cancelling here stops timer ticks and order queries from touching the binding after the
     * screen is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        wxOrderPollingJob?.cancel()
        super.onDestroy()
    }

    /**
     * Returning from the WeChat app lands here, so this is where polling for a pending WeChat
     * order begins. User info and storage display are refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (wxPayStarted && pendingWxOrderNo != null) {
            startWxOrderPolling()
        }
        vm?.userInfo()
        binding.idProgressBar.max = 100
        binding.tvUsed.text = UserBiz.getInstance()?.userInfoFromMMKV?.storage_used.toString()
        val storageUsed = UserBiz.getInstance()?.userInfoFromMMKV?.storage_used
        // The bar uses rough buckets from the unit in the text, checked in order: for example
        // "3.2GB" gives 25, "800MB" gives 5, and a value with no known unit gives 0.
        if (storageUsed != null) {
            if (storageUsed.contains("MB")){
                binding.idProgressBar.progress = 5
            }else if (storageUsed.contains("GB")){
                binding.idProgressBar.progress = 25
            }else if (storageUsed.contains("TB")){
                binding.idProgressBar.progress = 100
            }
            else{
                binding.idProgressBar.progress = 0
            }
        }


        // tvDesc shows the storage quota for the current level: 5TB for SVIP, 1TB for VIP and 10G
        // otherwise.
        if (UserBiz.getInstance()?.userVipState == true){
          if(UserBiz.getInstance()?.userSVIP == true){
              binding.tvVipState.text = "您已经是SVIP会员"
              binding.tvDesc.text = "/5TB"

          }else{
              binding.tvVipState.text = "您已经是VIP会员"
              binding.tvDesc.text = "/1TB"
          }
        }else{
            binding.tvVipState.text = "您还不是VIP会员"
            binding.tvDesc.text = "/10G"
        }

    }

}
