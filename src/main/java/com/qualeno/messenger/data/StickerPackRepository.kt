/*
 * Turns sticker-pack and recent-sticker operations into suspend calls on the injected
 * MessengerApi, trimming optional text and unwrapping each response down to the pack or list the
 * caller needs. Upload methods build multipart bodies in which blank emoji and false animation
 * flags become null parts. Recents calls repack the server's two lists into RecentsBundle. The
 * only state is the api reference, so the methods need no particular call order, and any exception
 * from the api propagates except in frequents.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.FavoriteStickerPackBody
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.data.api.StickerPacksResponse
import com.qualeno.messenger.data.api.StickerRecentBody
import com.qualeno.messenger.data.api.StickerRecentDto
import com.qualeno.messenger.data.api.StickerRecentsSyncBody
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class StickerPackRepository(
    private val api: MessengerApi,
) {
    /**
     * Blank queries become null after trimming, so "  cats " searches "cats" while "   " lists
     * packs unfiltered; the response is reduced to its packs.
     */
    suspend fun browse(query: String? = null): List<StickerPackDto> =
        api.stickerPacks(query?.trim()?.takeIf { it.isNotEmpty() }).packs

    /**
     * Same query handling as browse, but returns the whole response for callers that need more
     * than the pack list.
     */
    suspend fun storeIndex(query: String? = null): StickerPacksResponse =
        api.stickerPacks(query?.trim()?.takeIf { it.isNotEmpty() })

    suspend fun installed(): List<StickerPackDto> =
        api.installedStickerPacks().packs

    /**
     * Null when the response carries no pack for this uuid.
     */
    suspend fun show(uuid: String): StickerPackDto? =
        api.stickerPack(uuid).pack

    suspend fun install(uuid: String): StickerPackDto? =
        api.installStickerPack(uuid).pack

    /**
     * Any response body is discarded; only a thrown error tells the caller the uninstall failed.
     */
    suspend fun uninstall(uuid: String) {
        api.uninstallStickerPack(uuid)
    }

    suspend fun setFavorite(uuid: String, favorite: Boolean): StickerPackDto? =
        api.favoriteStickerPack(uuid, FavoriteStickerPackBody(favorite)).pack

    /**
     * Returns only the recents list, although the same endpoint also returns a frequent list.
     */
    suspend fun recents(): List<StickerRecentDto> =
        api.stickerRecents().recents

    // Falls back to the frequent list of the recents endpoint if the frequents call fails.
    suspend fun frequents(): List<StickerRecentDto> =
        runCatching { api.stickerFrequents().frequent }
            .getOrElse { api.stickerRecents().frequent }

    /**
     * One request yields both lists, so they come from the same server state.
     */
    suspend fun recentsBundle(): RecentsBundle {
        val response = api.stickerRecents()
        return RecentsBundle(recents = response.recents, frequent = response.frequent)
    }

    /**
     * At least one of the three fields is meant to identify the sticker; all default to null and
     * are sent as given. The server's updated lists are returned.
     */
    suspend fun recordRecent(
        stickerId: Long? = null,
        emoji: String? = null,
        mediaUrl: String? = null,
    ): RecentsBundle {
        val response = api.recordStickerRecent(
            StickerRecentBody(
                stickerId = stickerId,
                emoji = emoji,
                mediaUrl = mediaUrl,
            ),
        )
        return RecentsBundle(recents = response.recents, frequent = response.frequent)
    }

    /**
     * Sends the whole item list in one request and returns the lists as the server holds them
     * after the sync.
     */
    suspend fun syncRecents(items: List<StickerRecentBody>): RecentsBundle {
        val response = api.syncStickerRecents(StickerRecentsSyncBody(items))
        return RecentsBundle(recents = response.recents, frequent = response.frequent)
    }

    /**
     * The name is trimmed but not checked for emptiness. A file with a blank name is uploaded as
     * sticker.webp, and the content type comes from UriFileHelper.mimeForFile with image/webp as
     * its second argument.
     */
    suspend fun createFromPhoto(
        name: String,
        file: File,
        emoji: String? = null,
        isAnimated: Boolean = false,
    ): StickerPackDto? =
        api.createStickerPackFromPhoto(
            name = name.trim().toRequestBody("text/plain".toMediaTypeOrNull()),
            emoji = emoji?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull()),
            isAnimated = isAnimated.takeIf { it }?.let { "1".toRequestBody("text/plain".toMediaTypeOrNull()) },
            image = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "sticker.webp" },
                file.asRequestBody(UriFileHelper.mimeForFile(file, "image/webp").toMediaTypeOrNull()),
            ),
        ).pack

    suspend fun createFromPhotos(
        name: String,
        files: List<File>,
        emoji: String? = null,
        markAnimated: Boolean = false,
    ): StickerPackDto? {
        // Each file becomes its own part indexed by position, so three files give images[0],
        // images[1], images[2]; an empty list sends no image parts.
        val parts = files.mapIndexed { index, file ->
            MultipartBody.Part.createFormData(
                "images[$index]",
                file.name.ifBlank { "sticker.webp" },
                file.asRequestBody(UriFileHelper.mimeForFile(file, "image/webp").toMediaTypeOrNull()),
            )
        }
        // Animation is sent as "1" only when markAnimated is true; otherwise that part is null.
        return api.createStickerPackFromPhotos(
            name = name.trim().toRequestBody("text/plain".toMediaTypeOrNull()),
            emoji = emoji?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull()),
            isAnimated = markAnimated.takeIf { it }?.let { "1".toRequestBody("text/plain".toMediaTypeOrNull()) },
            images = parts,
        ).pack
    }

    /**
     * The pack is addressed by uuid in the call, so no name part is sent; emoji, flag and file
     * follow the same rules as createFromPhoto.
     */
    suspend fun addSticker(
        packUuid: String,
        file: File,
        emoji: String? = null,
        isAnimated: Boolean = false,
    ): StickerPackDto? =
        api.addStickerToPack(
            uuid = packUuid,
            emoji = emoji?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull()),
            isAnimated = isAnimated.takeIf { it }?.let { "1".toRequestBody("text/plain".toMediaTypeOrNull()) },
            image = MultipartBody.Part.createFormData(
                "image",
                file.name.ifBlank { "sticker.webp" },
                file.asRequestBody(UriFileHelper.mimeForFile(file, "image/webp").toMediaTypeOrNull()),
            ),
        ).pack

    /**
     * Keeps the recent and frequent lists from one response together.
     */
    data class RecentsBundle(
        val recents: List<StickerRecentDto>,
        val frequent: List<StickerRecentDto>,
    )
}
