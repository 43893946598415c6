/*
 * Hosts CloudFragment as the activity's whole content.
 */
package com.example.download.plugin.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.example.download.plugin.fragment.CloudFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, CloudFragment()).commit()
        }
    }
}
