package com.example.download.plugin.fragment

import com.example.download.plugin.PluginApp

internal suspend fun CloudFragment.onResume() {
    // 启动流，观察数据库变化
    val scope = PluginApp.db.taskDao().flowAll()
    // collect suspends until the flow completes or this coroutine is cancelled.
    scope.collect(CloudFragmentOnResumeCollector(this))
}
