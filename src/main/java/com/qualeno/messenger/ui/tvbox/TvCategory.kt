/*
 * Defines the categories a TvChannel is filed under, each pairing a lowercase slug with a display
 * title and a topChip flag.
 */
package com.qualeno.messenger.ui.tvbox

/** Main rail filter slugs. */
enum class TvCategory(val slug: String, val title: String, val topChip: Boolean) {
    /**
     * Featured, News, Urdu and Space set topChip to false, so only the other ten categories are
     * flagged as top chips.
     */
    Featured("featured", "Featured", false),
    English("english", "English", true),
    Indian("indian", "Indian", true),
    Turkish("turkish", "Turkish", true),
    Arabic("arabic", "Arabic", true),
    Kids("kids", "Kids", true),
    Cartoons("cartoons", "Cartoons", true),
    Sports("sports", "Sports", true),
    Business("business", "Business", true),
    Forex("forex", "Forex", true),
    Commodity("commodity", "Commodity", true),
    News("news", "News", false),
    Urdu("urdu", "Urdu", false),
    Space("space", "Space", false),
}
