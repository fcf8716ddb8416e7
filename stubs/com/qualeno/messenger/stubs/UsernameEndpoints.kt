/*
 * STAND-IN for the app's backend: the public @username (check as typed, claim or change), the profile
 * found by @username, the signed-in user's contact card (QR payload, share link) and the resolution of a
 * scanned or pasted contact link, written from AuthRepository.checkUsername/setUsername/profileByUsername/
 * contactCard/resolveContactLink and their screens (ui/account/UsernameScreen, ui/settings/QrContactCardScreen,
 * ContactLinkScreen). Answers follow UsernameCheckResponse, UsernameSetResponse, UsernameProfileResponse,
 * ContactCardResponse and ResolveContactLinkResponse. Usernames live on StandInState.User.username (unique,
 * case-insensitive); each user's profile id (the `<uuid>` of `linkapp://p/<uuid>`) in this area's state.
 * Rules, as the app implies them: 3–30 characters, a letter first, then letters, digits or underscores
 * (ASCII, kept lower-case); a few names are reserved.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.net.URI

/** Web host of the profile share links (`/m/u/<username>`). */
const val PROFILE_WEB_BASE = "https://orbitchat.example"

private const val RULES_HINT = "3–30 characters · start with a letter · letters, numbers, underscore"

/** Names no one may claim. */
val RESERVED_USERNAMES = setOf("admin", "administrator", "support", "help", "system", "qualeno", "official")

fun StandInServer.usernameEndpoints() {
    route("GET", "me/username/check") { call ->
        val me = call.user()
        val name = normalizeUsername(call.query("username"))
        val problem = usernameProblem(name) ?: takenProblem(call.state, me, name)
        val same = problem == null && me.username.equals(name, ignoreCase = true)
        mapOf(
            "username" to name,
            "normalized" to name,
            "available" to (problem == null),
            "reason" to problem,
            "suggestion" to if (problem != null && usernameProblem(name) == null) call.state.freeUsernameLike(name) else null,
            "same_as_current" to same,
            "rules_hint" to RULES_HINT,
        )
    }

    route("PUT", "me/username") { call ->
        val me = call.user()
        val name = normalizeUsername(call.str("username"))
        (usernameProblem(name) ?: takenProblem(call.state, me, name))?.let { throw HttpError(422, it) }
        val previous = me.username
        val action = when {
            previous.equals(name, ignoreCase = true) -> "unchanged"
            previous.isNullOrBlank() -> "claimed"
            else -> "changed"
        }
        me.username = name
        mapOf(
            "message" to when (action) {
                "claimed" -> "Username @$name claimed."
                "changed" -> "Username changed to @$name."
                else -> "@$name is already your username."
            },
            "action" to action,
            "previous_username" to previous,
            "note" to if (action == "changed") "Links with @$previous no longer open your profile." else null,
            "user" to me.accountJson(),
            "profile" to call.state.profileJson(me, me),
        )
    }

    route("GET", "profiles/u/{username}") { call ->
        val me = call.user()
        val name = normalizeUsername(java.net.URLDecoder.decode(call.groups[0], "UTF-8"))
        val user = call.state.userByUsername(name) ?: throw HttpError(404, "User not found.")
        mapOf("profile" to call.state.profileJson(user, me), "user" to userJson(user))
    }

    route("GET", "me/contact-card") { call ->
        val me = call.user()
        val profile = call.state.profileJson(me, me)
        val hasUsername = !me.username.isNullOrBlank()
        mapOf(
            "profile" to profile,
            "qr_payload" to profile["qr_payload"],
            "share_url" to profile["share_url"],
            "share_text" to profile["share_text"],
            "has_username" to hasUsername,
            "has_qr_payload" to true,
            "empty_username_hint" to if (hasUsername) null else "No @username yet: your QR carries your profile link.",
            "provider" to "qualeno",
            "meta_cloud_connected" to false,
            "empty" to false,
        )
    }

    route("GET", "links/resolve") { call ->
        val me = call.user()
        val q = call.query("q")?.trim().orEmpty()
        if (q.isEmpty()) throw HttpError(422, "The q field is required.")
        // A well-formed link or @username that leads to no one answers without a profile.
        val (via, user) = call.state.resolveContactLink(q)
        mapOf(
            "profile" to user?.let { call.state.profileJson(it, me) },
            "resolved_via" to via,
            "can_message" to (user != null && user.id != me.id),
            "resolve_hint" to if (user == null) "No account matches that link." else null,
            "provider" to "qualeno",
            "meta_cloud_connected" to false,
        )
    }
}

/** Trimmed, one leading "@" dropped, lower-case: "  @Bob_1 " becomes "bob_1". */
fun normalizeUsername(raw: String?): String = raw.orEmpty().trim().removePrefix("@").lowercase()

/** Why [name] (normalized) breaks the rules; null when it keeps them. */
fun usernameProblem(name: String): String? = when {
    name.isEmpty() -> "The username field is required."
    name.length < 3 -> "The username must be at least 3 characters."
    name.length > 30 -> "The username may not be greater than 30 characters."
    name.first() !in 'a'..'z' -> "The username must start with a letter."
    !name.all { it in 'a'..'z' || it in '0'..'9' || it == '_' } -> "The username may only contain letters, numbers, and underscores."
    name in RESERVED_USERNAMES -> "That username is reserved."
    else -> null
}

private fun takenProblem(state: StandInState, me: User, name: String): String? =
    if (state.users.any { it.id != me.id && it.username.equals(name, ignoreCase = true) }) "The username has already been taken." else null

fun StandInState.userByUsername(name: String): User? =
    name.takeIf { it.isNotEmpty() }?.let { n -> users.firstOrNull { it.username.equals(n, ignoreCase = true) } }

/** The first free name of the form [name] + a number. */
private fun StandInState.freeUsernameLike(name: String): String? =
    (1..999).asSequence().map { "${name.take(27)}$it" }
        .firstOrNull { c -> c !in RESERVED_USERNAMES && users.none { it.username.equals(c, ignoreCase = true) } }

/** The profile id of [user]: the `<uuid>` of its contact link `linkapp://p/<uuid>`, made on first use. */
@Suppress("UNCHECKED_CAST")
fun StandInState.profileUuid(user: User): String {
    val ids = areaState.getOrPut("username.profileUuids") { linkedMapOf<Long, String>() } as MutableMap<Long, String>
    return ids.getOrPut(user.id) { uuid() }
}

@Suppress("UNCHECKED_CAST")
private fun StandInState.userByProfileUuid(uuid: String): User? {
    val ids = areaState["username.profileUuids"] as? Map<Long, String> ?: return null
    return ids.entries.firstOrNull { it.value.equals(uuid, ignoreCase = true) }?.let { userById(it.key) }
}

/** A scanned or typed contact: `linkapp://p/<uuid>`, a `/u/<name>` or `/m/u/<name>` web link, or `@name`. */
private fun StandInState.resolveContactLink(q: String): Pair<String, User?> {
    if (q.startsWith("linkapp://", ignoreCase = true)) {
        val uri = runCatching { URI(q) }.getOrNull() ?: throw HttpError(422, "That contact link is not valid.")
        if (!uri.host.equals("p", ignoreCase = true)) throw HttpError(422, "That contact link is not valid.")
        val id = uri.path.orEmpty().trim('/').substringBefore('/')
        return "deep_link" to userByProfileUuid(id)
    }
    if (q.startsWith("http://", ignoreCase = true) || q.startsWith("https://", ignoreCase = true)) {
        val segs = runCatching { URI(q).path }.getOrNull().orEmpty().split('/').filter { it.isNotEmpty() }
        val i = segs.indexOf("u")
        val name = segs.getOrNull(i + 1)?.takeIf { i >= 0 } ?: throw HttpError(422, "That link is not a contact link.")
        return "share_url" to userByUsername(normalizeUsername(name))
    }
    val name = normalizeUsername(q)
    if (usernameProblem(name) != null && name !in RESERVED_USERNAMES) throw HttpError(422, "Paste a contact link or an @username.")
    return "username" to userByUsername(name)
}

/** [user]'s public profile as UsernameProfileDto reads it, seen by [viewer]. */
fun StandInState.profileJson(user: User, viewer: User): Map<String, Any?> {
    val uuid = profileUuid(user)
    val name = user.username?.takeIf { it.isNotBlank() }
    val deepLink = "linkapp://p/$uuid"
    val shareUrl = name?.let { "$PROFILE_WEB_BASE/m/u/$it" }
    val self = user.id == viewer.id
    return linkedMapOf(
        "id" to user.id,
        "uuid" to uuid,
        "username" to name,
        "username_display" to name?.let { "@$it" },
        "name" to user.name,
        "nickname" to user.extra["nickname"],
        "about" to user.extra["about"],
        "profile_link" to user.extra["profile_link"],
        "visibility" to user.extra["visibility"],
        "share_path" to name?.let { "/m/u/$it" },
        "share_url" to shareUrl,
        "deep_link" to deepLink,
        "qr_payload" to deepLink,
        "share_text" to name?.let { "Chat with me on QualeNo as @$it: $shareUrl" },
        "is_self" to self,
        "card_title" to user.name,
        "card_subtitle" to name?.let { "@$it" },
        "can_message" to !self,
    )
}
