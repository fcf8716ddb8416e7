package com.qualeno.messenger.data.api

// --- Sticker packs -----------------------------------------------------------

data class FavoriteStickerPackBody(val favorite: Boolean)
