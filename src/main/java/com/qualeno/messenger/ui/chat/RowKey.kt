package com.qualeno.messenger.ui.chat

/** Lazy-list key for contact rows. */
private val rowKey: (SelectContactRow) -> Any = { it.key }
