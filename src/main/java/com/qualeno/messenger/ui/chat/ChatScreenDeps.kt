package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.AiAssistantRepository
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.realtime.RealtimeHub

/**
 * Bundles the collaborators of [ChatScreen] into a single value object.
 * The optional ones default to `null`.
 */
data class ChatScreenDeps(
    val chat: ChatRepository,
    val myUserId: Long?,
    val myPhone: String? = null,
    val realtime: RealtimeHub? = null,
    val broadcast: BroadcastRepository? = null,
    val features: FeaturesRepository? = null,
    val social: SocialRepository? = null,
    val commerce: CommerceRepository? = null,
    val ai: AiAssistantRepository? = null,
    /**
     * Returns the pending share text, clearing it on read.
     */
    val consumePendingShareText: (() -> String?)? = null,
)
