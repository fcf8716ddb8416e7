package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.MessengerApi
import java.io.File
import java.io.RandomAccessFile
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Chunked resumable upload. Retry resumes from missing chunk indices. */
class ChunkedMediaUploader(
    private val api: MessengerApi,
) {
    private val TEXT = "text/plain".toMediaTypeOrNull()

    data class Result(
        val uploadUuid: String,
        val finalPath: String?,
        val mediaUrl: String?,
    )

    suspend fun upload(
        kind: String,
        file: File,
        mime: String,
        onProgress: ((Int, Int) -> Unit)? = null,
    ): Result {
        // A missing or zero-length file fails before any server call, so no upload session is
        // opened.
        if (!file.exists() || file.length() <= 0L) error("Empty file — nothing uploaded.")
        val init = api.initMediaUpload(
            kind.toRequestBody(TEXT),
            file.length().toString().toRequestBody(TEXT),
            mime.toRequestBody(TEXT),
            file.name.toRequestBody(TEXT),
        )
        val info = init.upload
        val uuid = info?.uuid ?: init.uuid ?: ""
        // The server chunk size is used as given; 256 KiB is used when none is given, so chunk
        // offsets match the server's chunk indices.
        val chunkBytes = (info?.chunkBytes ?: init.chunkBytes) ?: (256 * 1024L)
        val totalChunks = (info?.totalChunks ?: init.totalChunks ?: 1).coerceAtLeast(1)
        // The nested missing list wins only when non-empty, otherwise the top-level one is used;
        // if both are empty, every index from 0 to totalChunks - 1 is queued.
        var missing: List<Int> = (info?.missingChunks?.takeIf { it.isNotEmpty() } ?: init.missingChunks)
            .ifEmpty { (0 until totalChunks).toList() }
            .toMutableList()

        while (missing.isNotEmpty()) {
            val idx = missing.first()
            // Chunk offsets come from the index alone, so chunks can be sent in any order the
            // server reports.
            val start = idx.toLong() * chunkBytes
            // The last chunk is clipped to the file end, e.g. a 600 KiB file with 256 KiB chunks
            // gives chunk 2 a start of 512 KiB and a length of 88 KiB.
            val len = (minOf(file.length(), start + chunkBytes) - start).toInt()
            // An index at or past the file end stops the loop and goes straight to completion.
            if (len <= 0) break
            // Each chunk is staged in a temporary file beside the source, named by upload and
            // index so concurrent chunks don't collide.
            val part = File(file.parentFile, "chunk_${uuid}_$idx.bin")
            var lastError: Throwable? = null
            var attempt = 1
            // Each chunk gets up to three attempts; a success breaks out early.
            while (attempt <= 3) {
                try {
                    RandomAccessFile(file, "r").use { raf ->
                        raf.seek(start)
                        val buf = ByteArray(len)
                        raf.readFully(buf)
                        part.writeBytes(buf)
                    }
                    val body = part.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                    val chunkPart = MultipartBody.Part.createFormData("chunk", part.name, body)
                    val status = api.putMediaUploadChunk(uuid, idx, chunkPart)
                    val statusInfo = status.upload
                    // The server's reply replaces the whole queue, so the next chunk sent is
                    // whatever the server still lists first, not simply idx + 1.
                    missing = intList(statusInfo?.missingChunks?.takeIf { it.isNotEmpty() } ?: status.missingChunks)
                    // Progress counts chunks the server no longer lists, e.g. 4 total with 1
                    // missing reports 3 of 4.
                    onProgress?.invoke(totalChunks - missing.size, totalChunks)
                    lastError = null
                    break
                } catch (e: Throwable) {
                    lastError = e
                    // Refresh the missing list from the server before the next attempt.
                    runCatching {
                        val latest = api.mediaUploadStatus(uuid)
                        // A failed status lookup is ignored, leaving the previous queue in place.
                        missing = intList(latest.upload?.missingChunks ?: latest.missingChunks)
                    }
                    if (attempt == 3) {
                        // The third failure surfaces the resume hint with the last exception as
                        // cause.
                        throw IllegalStateException(errorHint(), e)
                    }
                } finally {
                    // The staged chunk file is removed after every attempt, whether it succeeded
                    // or failed.
                    part.delete()
                }
                attempt++
            }
            if (lastError != null && idx in missing) {
                throw IllegalStateException(errorHint(), lastError)
            }
        }

        val done = api.completeMediaUpload(uuid)
        val doneInfo = done.upload
        val status = doneInfo?.status ?: done.status
        // Any status other than "complete", in any letter case, fails with the resume hint.
        if (!status.equals("complete", ignoreCase = true)) {
            error(errorHint())
        }
        // Nested upload fields take priority over top-level ones; the uuid finally falls back to
        // the one from initialization.
        return Result(
            uploadUuid = doneInfo?.uuid ?: done.uuid ?: uuid,
            finalPath = doneInfo?.finalPath ?: done.finalPath,
            mediaUrl = doneInfo?.mediaUrl ?: done.mediaUrl,
        )
    }

    private fun intList(raw: List<Int>): List<Int> = raw.toMutableList()

    companion object {
        const val LABEL_DISMISS = "Dismiss"
        const val LABEL_RETRY = "Retry"

        // Only files strictly larger than 5 MiB (5,242,880 bytes) report that they need chunking.
        fun shouldChunk(file: File): Boolean = file.length() > thresholdBytes()

        fun errorHint() =
            "Upload interrupted — Retry resumes from the last chunk (not from 0%)."

        fun busyHint(received: Int, total: Int) =
            "Uploading $received / $total chunks…"

        fun thresholdBytes(): Long = 5L * 1024 * 1024
    }
}
