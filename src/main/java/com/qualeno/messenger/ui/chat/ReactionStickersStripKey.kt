package com.qualeno.messenger.ui.chat

/**
 * Equal stickers give equal keys, e.g. "😀" becomes "strip-😀".
 */
private val ReactionStickersStripKey: (String) -> String =
    { s -> "strip-$s" }
