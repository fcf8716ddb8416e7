/*
 * Wraps one storage plan with the API client, coroutine scope, context and the screen's state
 * holders into a no-argument click callback. Each invocation passes everything to buy, so one
 * handler can be built per plan. Because it keeps MutableState references rather than values, any
 * state buy writes is seen by everyone else reading those same holders.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.api.CloudStorageDto
import com.qualeno.messenger.data.api.CloudStoragePlanDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

internal class QualeNoCloudScreenBuyClick(
    private val plan: CloudStoragePlanDto,
    private val api: MessengerApi,
    private val scope: CoroutineScope,
    private val buyingSku: MutableState<String?>,
    private val snackbar: SnackbarHostState,
    private val storage: MutableState<CloudStorageDto?>,
    private val serverMessage: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val errorLine: MutableState<String?>,
    private val driveStatus: MutableState<String>,
    private val localStats: MutableState<MediaStorageStats?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so this order must match buy's parameter list. Swapping
        // buyingSku, serverMessage or errorLine would still compile, because all three are
        // MutableState<String?>.
        buy(
            api,
            scope,
            buyingSku,
            snackbar,
            storage,
            serverMessage,
            loading,
            errorLine,
            driveStatus,
            localStats,
            context,
            plan,
        )
    }
}
