/*
 * Body with one required favorite flag, mapped to the JSON key is_favorite by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FavoriteFriendBody(@SerializedName("is_favorite") val isFavorite: Boolean)
