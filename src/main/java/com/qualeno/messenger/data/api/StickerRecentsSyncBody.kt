/*
 * Request body that wraps a list of sticker recent items.
 */
package com.qualeno.messenger.data.api

data class StickerRecentsSyncBody(
    val items: List<StickerRecentBody> = emptyList(),
)
