package com.example.download.plugin.fragment

import com.example.download.plugin.PluginApp

internal suspend fun CloudFragment.collectTasks() {
    // 启动流，观察数据库变化
    // collect suspends until the flow completes or this coroutine is cancelled.
    PluginApp.db.taskDao().flowAll().collect(TasksCollector(this))
}
