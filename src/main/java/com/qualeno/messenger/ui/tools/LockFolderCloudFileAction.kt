/*
 * Deletes one lock-folder cloud file when invoked as a no-argument callback. It launches a
 * coroutine in the given scope and runs the API call on the IO dispatcher. The busy flag is set
 * around the call. On success it stores the message and cloud and then calls refresh with the same
 * shared states; on failure it stores an error.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LockFolderCloudFileAction(
    private val file: LockFolderCloudFileDto,
    private val api: MessengerApi?,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val cloudState: MutableState<LockFolderCloudDto?>,
    private val errorState: MutableState<String?>,
    private val filesState: MutableState<List<LockFolderCloudFileDto>>,
    private val couponState: MutableState<String>,
    private val applyCouponState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A file without a uuid, or a missing API, returns at once without touching busy or
        // message state.
        val uuid = file.uuid ?: return
        val deleteApi = api ?: return
        scope.launch {
            setBusy(busyState, true)
            runCatching {
                // Any exception thrown here is caught by runCatching and routed to onFailure.
                withContext(Dispatchers.IO) { deleteApi.deleteLockFolderCloudFile(uuid) }
            }.onSuccess { result ->
                setMessage<String?>(messageState, result.message ?: "Deleted")
                // The returned cloud is stored before refresh is called.
                setCloud(cloudState, result.cloud)
                refresh(
                    api = api,
                    scope = scope,
                    errorState = errorState,
                    busyState = busyState,
                    cloudState = cloudState,
                    filesState = filesState,
                    couponState = couponState,
                    applyCouponState = applyCouponState,
                )
            }.onFailure { setError<String?>(errorState, cloudError(it)) }
            // Runs after either branch, so the busy flag is cleared on success and on failure
            // alike.
            setBusy(busyState, false)
        }
    }
}
