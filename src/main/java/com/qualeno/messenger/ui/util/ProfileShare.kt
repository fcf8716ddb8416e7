/*
 * Turns the current user, a public profile, a friend or loose sheet fields into plain share text
 * and passes it to the system share chooser. Every source goes through shareText, which uses
 * server text first, then a given profile link, then a link built from the username, then an
 * optional download link. The public, peer and sheet wrappers replace a null result with a generic
 * sentence, while fromMe returns the null.
 */
package com.qualeno.messenger.ui.util

import android.content.Context
import android.content.Intent
import com.qualeno.messenger.data.api.FriendPeerDto
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.PublicUserDto

/** Builds profile share text for the current user, a public profile or a friend peer. */
object ProfileShare {
    /** True until the user has a public @username. */
    fun needsUsername(user: MessengerUserDto?): Boolean {
        // A non-null but blank display value stops the fallback to username, so it still counts as
        // needing one.
        val u = user?.usernameDisplay?.trim()?.removePrefix("@")
            ?: user?.username?.trim()?.removePrefix("@")
        return u.isNullOrBlank()
    }

    fun shareText(
        name: String?,
        username: String? = null,
        usernameDisplay: String? = null,
        profileLink: String? = null,
        referralCode: String? = null,
        serverShareText: String? = null,
        allowMessengerFallback: Boolean = false,
    ): String? {
        // Non-blank server text is returned as is, with no name, handle or link added.
        serverShareText?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        val safeName = name?.trim().orEmpty().ifBlank { "Orbitchat user" }
        // A display handle is used verbatim, while a bare username gets exactly one leading @, so
        // "@ann" and "ann" both become "@ann".
        val handle = usernameDisplay?.trim()?.takeIf { it.isNotEmpty() }
            ?: username?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }?.let { "@$it" }
        val bareUser = handle?.removePrefix("@")
        val refCode = referralCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        // The referral code is added to a given or built profile link but never to the download
        // link.
        val url = profileLink?.trim()?.takeIf { it.isNotEmpty() }?.let { withRef(it, refCode) }
            ?: bareUser?.let { withRef("https://orbitchat.example/u/$it", refCode) }
            ?: if (allowMessengerFallback) {
                "https://orbitchat.example/download-messenger-apk.php"
            } else {
                null
            }
        // With no link there is nothing to share, so null lets each caller pick its own fallback.
        if (url.isNullOrBlank()) return null
        return buildString {
            append(safeName)
            if (!handle.isNullOrBlank()) append(" ($handle)")
            append("\non Orbitchat Messenger\n")
            append(url)
        }
    }

    /**
     * Leaves the URL unchanged when the code is blank or any ref= is already present; "…/u/ann"
     * with "ab1" becomes "…/u/ann?ref=AB1", and a URL that already has a query gets "&ref=AB1".
     */
    fun withRef(url: String, referralCode: String?): String {
        val ref = referralCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return url
        if (url.contains("ref=", ignoreCase = true)) return url
        val sep = if (url.contains('?')) '&' else '?'
        return "$url${sep}ref=$ref"
    }

    /**
     * No download fallback is allowed here, so a user with no username and no link gets null.
     */
    fun fromMe(user: MessengerUserDto?, referralCode: String? = null): String? = shareText(
        name = user?.name ?: user?.nickname,
        username = user?.username,
        usernameDisplay = user?.usernameDisplay,
        referralCode = referralCode ?: user?.referralCode,
    )

    fun fromPublic(user: PublicUserDto): String {
        val fallbackName = user.name ?: user.nickname ?: "user"
        return shareText(
            name = user.name ?: user.nickname,
            username = user.username,
            usernameDisplay = user.usernameDisplay,
            serverShareText = user.shareText,
            allowMessengerFallback = true,
        ) ?: "Find $fallbackName on Orbitchat Messenger"
    }

    fun fromPeer(peer: FriendPeerDto?): String {
        val contactName = peer?.name ?: peer?.nickname
        return shareText(
            name = contactName,
            username = peer?.username,
            usernameDisplay = peer?.usernameDisplay,
            allowMessengerFallback = true,
        ) ?: "Find ${peer?.name ?: peer?.nickname ?: "friend"} on Orbitchat Messenger"
    }

    fun fromSheet(name: String?, nickname: String?, profileLink: String?): String {
        val fallbackName = name ?: nickname ?: "user"
        return shareText(
            name = name ?: nickname,
            profileLink = profileLink,
            allowMessengerFallback = true,
        ) ?: "Find $fallbackName on Orbitchat Messenger"
    }

    /**
     * A failure to start the chooser is silently ignored.
     */
    fun open(context: Context, text: String, title: String = "Share profile") {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        runCatching { context.startActivity(Intent.createChooser(intent, title)) }
    }
}
