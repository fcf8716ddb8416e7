/*
 * Keys each item as strip- plus its text, so null gives strip-null.
 */
package com.qualeno.messenger.ui.chat

internal val ReactionStickersStripKey: (Any?) -> String =
    { s -> "strip-$s" }
