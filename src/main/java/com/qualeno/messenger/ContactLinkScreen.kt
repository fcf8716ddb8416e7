package com.qualeno.messenger

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import kotlin.coroutines.cancellation.CancellationException

/**
 * Resolves a profile contact link and opens a direct chat with the linked user;
 * falls back to the QR contact screen when that fails.
 */
@Composable
fun ContactLinkScreen(
    entry: NavBackStackEntry,
    nav: NavHostController,
    container: AppContainer,
) {
    val profileUuid = entry.arguments?.getString("profileUuid").orEmpty()
    // Keyed on the id, so the lookup runs once per profile id, not on every recomposition.
    LaunchedEffect(profileUuid) {
        // A blank id closes this screen without contacting the server.
        if (profileUuid.isBlank()) {
            nav.popBackStack()
            return@LaunchedEffect
        }
        val link = "linkapp://p/$profileUuid"
        // Any exception here other than cancellation, including a profile with no id, sends the
        // user to the QR contact screen.
        val result = runCatching {
            val r = container.authRepository.resolveContactLink(link)
            val uid = r.profile?.id ?: error("missing id")
            val preview = r.profile?.cardSubtitle ?: r.profile?.usernameDisplay ?: r.profile?.name ?: "Chat"
            val conv = container.chatRepository.startDirect(peerId = uid)
            preview to conv
        }
        result.onSuccess { (preview, conv) ->
            val cid = conv.uuid
            // Runs whether or not a chat was opened.
            nav.popBackStack()
            if (!cid.isNullOrBlank()) {
                nav.openChat(cid, preview, "direct")
            }
        }
        result.onFailure {
            if (it is CancellationException) throw it
            nav.navigate(
                "qr-contact",
                qrContactOptions(profileUuid),
            )
        }
    }
}

/** [ContactLinkScreen]'s destination: the profile contact link `linkapp://p/<profileUuid>` opens it. */
internal const val ROUTE_CONTACT_LINK = "p/{profileUuid}"

/** The profile id of a `linkapp://p/<profileUuid>` link; null for any other link. */
internal fun contactLinkProfileUuid(data: Uri?): String? =
    data?.takeIf { it.scheme.equals("linkapp", ignoreCase = true) && it.host == "p" }
        ?.pathSegments?.firstOrNull()?.takeIf { it.isNotBlank() }

/** The QR contact card in place of the contact link of [profileUuid] that could not be resolved. */
internal fun qrContactOptions(profileUuid: String): NavOptions = navOptions {
    popUpTo("p/$profileUuid") { inclusive = true }
}
