/*
 * Tabs offered on the friends screen: all, favorites, requests, find.
 */
package com.qualeno.messenger.ui.social

internal enum class FriendsTab { All, Favorites, Requests, Find }
