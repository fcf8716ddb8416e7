/*
 * Holds a private lambda that takes two Strings, ignores both and does nothing.
 */
package com.qualeno.messenger.ui.settings

private val QrContactCardScreenStringPairNoOp = { _: String, _: String -> }
