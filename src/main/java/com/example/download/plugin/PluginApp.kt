/*
 * Sets up the Room database of download tasks and exposes the Application and the database as
 * process-wide singletons assigned in onCreate.
 */
package com.example.download.plugin

import android.app.Application
import androidx.room.*
import com.example.data.HistoryBean
import com.example.download.plugin.biz.OnlineBiz
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Query("SELECT * FROM task")
    fun flowAll(): Flow<List<HistoryBean>>

    /**
     * Marks every row as VIP and returns nothing.
     */
    @Query("UPDATE task SET vip = 1")
    suspend fun upgradeAllToVip()

    @Delete
    suspend fun delete(bean: HistoryBean)
}

@Database(entities = [HistoryBean::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
}

open class PluginApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // app is assigned first because requestConfig builds ApiFactory, which reads base_url
        // through PluginApp.app.
        app = this
        db = Room.databaseBuilder(this, AppDatabase::class.java, "download.db").build()
        OnlineBiz.requestConfig()
    }

    companion object {
        lateinit var app: PluginApp
        lateinit var db: AppDatabase
    }
}
