package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.LockFolderItem
import com.qualeno.messenger.data.LockFolderStore
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.LockFolderCloudUploadResponse
import com.qualeno.messenger.data.api.MessengerApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * These are two requests made one after the other. If either one throws, the exception reaches the
 * caller. The cloud value may still be null.
 */
internal suspend fun fetchCloudState(api: MessengerApi): Pair<LockFolderCloudDto?, List<LockFolderCloudFileDto>> {
    val cloud = api.lockFolderCloud().cloud
    // A null file list becomes an empty list.
    val files = api.lockFolderCloudFiles().files ?: emptyList()
    return cloud to files
}

internal suspend fun uploadLocalFile(
    store: LockFolderStore,
    item: LockFolderItem,
    api: MessengerApi,
): LockFolderCloudUploadResponse {
    val bytes = store.fileFor(item.id).readBytes()
    // An empty file counts as missing and throws before any request is sent.
    if (bytes.isEmpty()) throw IllegalArgumentException("Missing vault file")

    val filePart = bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())
    val part = MultipartBody.Part.createFormData("file", item.name, filePart)
    // The name is sent twice: as the multipart filename and as a separate text field.
    val nameBody = item.name.toRequestBody("text/plain".toMediaTypeOrNull())

    return api.uploadLockFolderCloud(part, nameBody)
}
