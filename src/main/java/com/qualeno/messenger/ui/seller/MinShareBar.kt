package com.qualeno.messenger.ui.seller

/**
 * Returns a lambda giving share raised to at least 0.03, so 0.01 yields 0.03.
 */
internal fun minShareBar(share: Float): () -> Float = { share.coerceAtLeast(0.03f) }
