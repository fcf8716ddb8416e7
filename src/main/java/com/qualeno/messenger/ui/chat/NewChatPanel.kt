/*
 * Enum of three panel values; ordinals follow declaration order.
 */
package com.qualeno.messenger.ui.chat

internal enum class NewChatPanel {
  Select, NewContact, NewGroup
}
