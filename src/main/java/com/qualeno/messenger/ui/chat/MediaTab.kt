/*
 * Enum of five media categories; ordinals follow declaration order.
 */
package com.qualeno.messenger.ui.chat

internal enum class MediaTab {
  Photos, Videos, Audio, Docs, Links,
}
