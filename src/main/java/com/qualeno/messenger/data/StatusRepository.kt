/*
 * Wraps the messenger API's status endpoints, turning text, image, video, voice and music posts
 * into JSON or multipart requests and unwrapping each response envelope to the single field
 * callers use. Text fields are trimmed, blank ones become null, and some are clamped before
 * sending. Media posts send the status type as a plain-text part next to the file parts. The load
 * helpers wrap the feed and own-status calls in Result, and the companion helpers let a screen
 * keep its current list when a load fails or returns equal data, while coroutine cancellation is
 * still rethrown.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.api.CreateStatusBody
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusPrivacyAudienceBody

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class StatusRepository(
    private val api: MessengerApi,
) {
    /**
     * Both calls return only the list inside the response envelope, dropping any other fields.
     */
    suspend fun feed() = api.statusFeed().feed
    suspend fun mine() = api.myStatuses().statuses
    /**
     * The body is trimmed, then cut to 700 characters. fontStyle 5 is sent as 2 and -1 as 0. For
     * the colour, "#ff0000" is sent as "ff0000", while "#ff00000" (seven characters) becomes null.
     */
    suspend fun postText(body: String, bgColor: String? = null, fontStyle: Int? = null) =
        api.createStatusText(
            CreateStatusBody(
                type = "text",
                body = body.trim().take(700),
                // Hex colour without the leading '#', accepted only with 3 to 6 characters
                bgColor = bgColor?.trim()?.removePrefix("#")?.takeIf { it.length in 3..6 },
                fontStyle = fontStyle?.coerceIn(0, 2),
            ),
        ).status

    suspend fun postImage(file: File, caption: String?): StatusDto {
        val typePart = "image".toRequestBody("text/plain".toMediaTypeOrNull())
        // A blank caption becomes null rather than an empty part, for example "   ". Non-blank
        // captions are cut to 700 characters after trimming.
        val captionPart = caption?.trim()?.take(700)?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        // A blank file name is replaced by "status.jpg". The MIME lookup is given "image/jpeg" as
        // its fallback type.
        val filePart = MultipartBody.Part.createFormData(
            "image",
            file.name.ifBlank { "status.jpg" },
            file.asRequestBody(UriFileHelper.mimeForFile(file, "image/jpeg").toMediaTypeOrNull()),
        )
        return api.createStatusImage(typePart, captionPart, filePart).status
    }

    suspend fun postVideo(file: File, caption: String?): StatusDto {
        val typePart = "video".toRequestBody("text/plain".toMediaTypeOrNull())
        val captionPart = caption?.trim()?.take(700)?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        // The video part uses the file name as it is and a fixed "video/mp4" type, with no lookup.
        val filePart = MultipartBody.Part.createFormData(
            "video",
            file.name,
            file.asRequestBody("video/mp4".toMediaTypeOrNull()),
        )
        return api.createStatusVideo(typePart, captionPart, filePart).status
    }

    suspend fun postVoice(file: File, caption: String? = null): StatusDto {
        val typePart = "voice".toRequestBody("text/plain".toMediaTypeOrNull())
        // The voice caption is trimmed and dropped when blank, but no length cut is applied here.
        val captionPart = caption?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData(
            "voice",
            file.name.ifBlank { "status.m4a" },
            file.asRequestBody(UriFileHelper.mimeForFile(file, "audio/mp4").toMediaTypeOrNull()),
        )
        return api.createStatusVoice(typePart, captionPart, filePart).status
    }

    suspend fun postMusic(
        audio: File? = null,
        cover: File? = null,
        title: String? = null,
        artist: String? = null,
        linkUrl: String? = null,
        caption: String? = null,
    ): StatusDto {
        val typePart = "music".toRequestBody("text/plain".toMediaTypeOrNull())
        // The caption falls back to the title only when caption is null. With caption null and
        // title " Song ", both the caption and title parts are "Song". An empty caption "" is not
        // null, so it becomes no caption part even when a title is given.
        val captionPart = (caption ?: title)?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val titlePart = title?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val artistPart = artist?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val linkPart = linkUrl?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        // Audio and cover are each optional; a missing file gives a null part, and only its own
        // fallback name and type are used.
        val audioPart = audio?.let { file ->
            MultipartBody.Part.createFormData(
                "audio",
                file.name.ifBlank { "music.m4a" },
                file.asRequestBody(UriFileHelper.mimeForFile(file, "audio/mpeg").toMediaTypeOrNull()),
            )
        }
        val coverPart = cover?.let { file ->
            MultipartBody.Part.createFormData(
                "cover",
                file.name.ifBlank { "cover.jpg" },
                file.asRequestBody(UriFileHelper.mimeForFile(file, "image/jpeg").toMediaTypeOrNull()),
            )
        }
        return api.createStatusMusic(typePart, captionPart, titlePart, artistPart, linkPart, audioPart, coverPart).status
    }

    suspend fun viewers(uuid: String) = api.statusViewers(uuid).viewers
    suspend fun view(uuid: String) = api.viewStatus(uuid).status
    suspend fun delete(uuid: String) = api.deleteStatus(uuid)

    /**
     * The mode string is passed through unchecked. except and only default to empty lists, and the
     * updated user from the response may be null.
     */
    suspend fun updatePrivacyAudience(
        mode: String,
        except: List<Long> = emptyList(),
        only: List<Long> = emptyList(),
    ): MessengerUserDto? =
        api.updateStatusPrivacyAudience(
            StatusPrivacyAudienceBody(
                statusPrivacy = mode,
                exceptUserIds = except,
                onlyUserIds = only,
            ),
        ).user

    /** The feed, as a result; a failed load is the result's failure. */
    suspend fun loadFeedWithSelfHealing(app: MessengerApp?): Result<List<StatusFeedGroupDto>> = runCatching { feed() }

    /** One's own statuses, as a result; a failed load is the result's failure. */
    suspend fun loadMyStatusWithRecovery(app: MessengerApp?): Result<List<StatusDto>> = runCatching { mine() }

    /**
     * softCatch returns the result unchanged except that a CancellationException failure is
     * thrown. In changedOrCurrent, a failed load or a loaded list equal to current both return the
     * current instance itself.
     */
    companion object {
        /**
         * A load's result, with cancellation passed on; on failure [current] (what the screen
         * shows now) stays as it is and the failure is reported.
         */
        fun <T> softCatch(app: MessengerApp?, current: () -> T, result: Result<T>): Result<T> =
            result.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }

        /** The loaded list when the load succeeded and changed it, else the current one. */
        fun <T> changedOrCurrent(current: List<T>, loaded: Result<List<T>>): List<T> =
            loaded.getOrNull()?.takeIf { it != current } ?: current
    }
}
