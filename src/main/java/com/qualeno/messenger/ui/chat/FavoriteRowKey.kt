package com.qualeno.messenger.ui.chat

/** Lazy-list key for favourite rows, prefixed so it never clashes with the plain row keys. */
private val favoriteRowKey: (SelectContactRow) -> Any = { "fav-" + it.key }
