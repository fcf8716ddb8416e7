/*
 * Serves as the click handler for one vault item in the upload picker. It closes the picker,
 * starts the upload and routes busy, message and error into the dialog's state holders. It reloads
 * the cloud state only after a successful upload.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/** Invoked when the user picks a local vault item to upload to cloud. */
internal class LockFolderCloudUploadAction(
    private val api: MessengerApi,
    private val store: LockFolderStore,
    private val item: LockFolderItem,
    private val scope: CoroutineScope,
    private val showPickLocal: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val error: MutableState<String?>,
    private val cloud: MutableState<LockFolderCloudDto?>,
    private val files: MutableState<List<LockFolderCloudFileDto>>,
    private val coupon: MutableState<String>,
    private val applyCoupon: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The picker is hidden before the upload starts, so the list closes even if the upload
        // fails.
        showPickLocal.value = false
        uploadLocal(
            api,
            store,
            item,
            scope,
            { v -> busy.value = v },
            { m ->
                message.value = m
                // Runs only on success, so the quota and file list are reloaded after an upload
                // but stay unchanged after a failure.
                refresh(api, scope, error, busy, cloud, files, coupon, applyCoupon)
            },
            { e -> error.value = e },
        )
    }
}
