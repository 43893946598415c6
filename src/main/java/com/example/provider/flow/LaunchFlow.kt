/*
 * Runs one request per launch and passes its data to success; a non-2xx HTTP reply makes the
 * Retrofit suspend call throw, so success is skipped and the error handler or printStackTrace runs
 * instead.
 */
package com.example.provider.flow

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.example.provider.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** 请求的 data（可为 null）交给 success，异常交给 error */
fun <T> CoroutineScope.launchFlow(error: ((Throwable) -> Unit)?, request: suspend () -> BaseResponse<T>, success: (T?) -> Unit) =
    launch { flow { emit(request().data) }.catch { error?.invoke(it) ?: it.printStackTrace() }.collect { success(it) } }

/**
 * In this overload the request is cancelled when the owner's lifecycle is destroyed.
 */
fun <T> LifecycleOwner.launchFlow(error: ((Throwable) -> Unit)?, request: suspend () -> BaseResponse<T>, success: (T?) -> Unit) =
    lifecycleScope.launchFlow(error, request, success)
