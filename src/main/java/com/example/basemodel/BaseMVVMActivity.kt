/*
 * Base activity that builds a ViewModel of its first type argument and a view binding, sets the
 * binding's root as content, then calls doInit and doListener in that order.
 */
package com.example.basemodel

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseMVVMActivity<VM : ViewModel, VB : ViewBinding> : FragmentActivity() {
    var vm: VM? = null
    lateinit var binding: VB

    abstract fun getViewBinding(): VB
    abstract fun doInit()
    abstract fun doListener()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast needs the concrete activity to extend BaseMVVMActivity directly with real type
        // arguments; a generic or intermediate subclass makes it throw ClassCastException.
        vm = ViewModelProvider(this)[(javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>]
        binding = getViewBinding()
        setContentView(binding.root)
        // doInit runs after setContentView, so subclasses can use binding views there.
        doInit()
        doListener()
    }
}
