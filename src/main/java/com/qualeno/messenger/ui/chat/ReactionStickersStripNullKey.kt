/*
 * Key or content-type lambda that gives null for every item.
 */
package com.qualeno.messenger.ui.chat

internal val ReactionStickersStripNullKey: (Any?) -> Nothing? =
    { _ -> null }
