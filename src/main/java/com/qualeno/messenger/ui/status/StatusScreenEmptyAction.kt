/*
 * A no-op chat-opening callback that ignores its three string arguments.
 */
package com.qualeno.messenger.ui.status

internal val StatusScreenEmptyAction = { _: String, _: String, _: String -> }
