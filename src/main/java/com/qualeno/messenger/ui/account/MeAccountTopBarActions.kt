/*
 * Builds the account screen's top-bar actions: an edit-profile pencil button and a "Tools"
 * overflow menu with Share, Profile, Shop and About items. The caller owns every piece of state.
 * toolsOverflowOpen drives whether the menu is shown, and each item sets it to false before doing
 * its work. shareBusy marks a share in progress, disables the Share item and tells its content to
 * show the busy state. The share path reads the current user, may open the claim-username prompt,
 * and on success hands a text link to the system share chooser.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a composable lambda for a row scope rather than emitting UI directly, so the caller can
 * place these actions in its own top bar.
 */
@Suppress("LongMethod")
internal fun meTopBarActions(
    isSeller: MutableState<Boolean>,
    onOpenAbout: () -> Unit,
    onEditProfile: () -> Unit,
    onOpenShop: () -> Unit,
    user: MutableState<MessengerUserDto?>,
    showClaimUsername: MutableState<Boolean>,
    softInfo: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    commerce: CommerceRepository,
    shareBusy: MutableState<Boolean>,
    toolsOverflowOpen: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    IconButton(onClick = onEditProfile) { MeEditPencilIcon() }
    Box {
        // remember keeps the same click lambda across recompositions; it only sets the shared
        // flag, so the menu opens on the next recomposition.
        val onOpenTools = remember { { toolsOverflowOpen.value = true } }
        IconButton(onClick = onOpenTools) {
            Icon(Icons.Rounded.MoreVert, contentDescription = "Tools")
        }
        val onDismissTools = remember { { toolsOverflowOpen.value = false } }
        DropdownMenu(
            expanded = toolsOverflowOpen.value,
            onDismissRequest = onDismissTools,
        ) {
            DropdownMenuItem(
                text = { ShareItemContent(sharing = shareBusy.value) },
                onClick = {
                    toolsOverflowOpen.value = false
                    scope.launch {
                        // Guards against a second share coroutine running while one is in
                        // progress; the item is also disabled while shareBusy is true.
                        if (shareBusy.value) {
                            return@launch
                        }
                        shareBusy.value = true
                        val creds = user.value
                        // With no signed-in user, the busy flag is cleared and nothing is shown.
                        if (creds == null) {
                            shareBusy.value = false
                            return@launch
                        }
                        // A share link needs a username, so a user without one is sent to the
                        // claim-username prompt instead.
                        if (creds.username == null) {
                            showClaimUsername.value = true
                            shareBusy.value = false
                            return@launch
                        }
                        runCatching { commerce.createProductShareLink(creds.id) }
                            .onSuccess { link ->
                                val en = latestStringsForAppSync(context).me.sharePayload(link)
                                val intent =
                                    Intent(Intent.ACTION_SEND).apply {
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_TEXT, en)
                                    }
                                context.startActivity(
                                    Intent.createChooser(
                                        intent,
                                        latestStringsForAppSync(context).me
                                            .shareProductLinkChooser,
                                    ),
                                )
                            }
                            .onFailure {
                                softInfo.value = MessengerText.CatalogShareProductFailed
                            }
                        shareBusy.value = false
                    }
                },
                enabled = !shareBusy.value,
            )
            DropdownMenuItem(
                text = { Text(NavMeProfile) },
                onClick = {
                    toolsOverflowOpen.value = false
                    onEditProfile()
                },
            )
            DropdownMenuItem(
                text = { Text(NavMeShop) },
                onClick = {
                    toolsOverflowOpen.value = false
                    if (isSeller.value) {
                        onOpenShop()
                    } else {
                        onEditProfile()
                    }
                },
            )
            DropdownMenuItem(
                text = { Text(NavMeAbout) },
                onClick = {
                    toolsOverflowOpen.value = false
                    onOpenAbout()
                },
            )
        }
    }
}
