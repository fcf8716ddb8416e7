package com.qualeno.messenger.ui.call

import com.qualeno.messenger.call.CallReactionEvent

/** Maps a reaction event to its emoji text. */
internal val ReactionEmojiText: (CallReactionEvent) -> CharSequence = { it.emoji }
