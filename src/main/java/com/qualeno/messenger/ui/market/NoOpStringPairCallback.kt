package com.qualeno.messenger.ui.market

/** Callback taking two strings that does nothing. */
internal val NoOpStringPairCallback: (String, String) -> Unit = { _, _ -> }
