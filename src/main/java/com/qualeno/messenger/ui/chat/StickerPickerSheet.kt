package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.ui.stickers.CreateStickerFromPhotoScreen
import com.qualeno.messenger.ui.stickers.StickerPackBrowseScreen
import com.qualeno.messenger.ui.stickers.StickerTraySheet

/** Built-in emoji stickers. */
val BUILTIN_STICKERS = listOf(
    "😀", "😂", "🤣", "😊", "😍", "🥰", "😎", "🤩",
    "😢", "😭", "😡", "🤯", "🥳", "😴", "🤔", "🙌",
    "👍", "👎", "👏", "🙏", "🔥", "❤️", "💔", "✨",
    "🎉", "💯", "👀", "🤝", "💪", "🫡", "🫂", "⭐"
)

/**
 * Sticker tray built on [StickerTraySheet], with fullscreen dialogs for browsing sticker packs
 * and making a sticker from a photo (only when the sticker pack repository is available).
 *
 * A pick with an http(s) media URL goes to [onPickMediaUrl] as `(url, animated)` when it is given;
 * otherwise the pick's emoji, if any, goes to [onPickEmoji].
 */
@Composable
fun StickerPickerSheet(
    onDismiss: () -> Unit,
    onPickEmoji: (String) -> Unit,
    onPickGif: () -> Unit,
    onSearchGif: () -> Unit = {},
    onPickMediaUrl: ((String, Boolean) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Resolved once; null when the app container can't provide it.
    val repository = remember {
        // A failed cast or container lookup becomes null, which leaves browse and make unavailable
        // for this composition.
        runCatching { (context.applicationContext as MessengerApp).container.stickerPackRepository }.getOrNull()
    }
    // Fullscreen modes — replace the entire tray until they close.
    val showBrowse = remember { mutableStateOf(false) }
    val showMake = remember { mutableStateOf(false) }
    // Browse is checked first, so it wins if both flags are ever set.
    if (showBrowse.value && repository != null) {
        Dialog(
            onDismissRequest = { showBrowse.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            StickerPackBrowseScreen(repository, onBack = { showBrowse.value = false })
        }
        // Returning here skips the tray for this composition; clearing the flag brings it back.
        return
    }
    if (showMake.value && repository != null) {
        Dialog(
            onDismissRequest = { showMake.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Publishing closes the dialog and returns to the tray, like back does.
            CreateStickerFromPhotoScreen(
                packsRepo = repository,
                onBack = { showMake.value = false },
                onCreated = { showMake.value = false },
            )
        }
        return
    }

    // Picks go through handlePick, which prefers onPickMediaUrl when the caller supplies it.
    val onPickSticker = remember(onPickMediaUrl, onPickEmoji) {
        { pick: StickerPick ->
            handlePick(onPickMediaUrl, onPickEmoji, pick)
        }
    }
    StickerTraySheet(
        repository = repository,
        onDismiss = onDismiss,
        onPickSticker = onPickSticker,
        onPickGif = onPickGif,
        onSearchGif = onSearchGif,
        onShowBrowse = { if (repository != null) showBrowse.value = true },
        onShowMake = { if (repository != null) showMake.value = true },
    )
}

private fun handlePick(
    onPickMediaUrl: ((String, Boolean) -> Unit)?,
    onPickEmoji: (String) -> Unit,
    pick: StickerPick,
) {
    // Trimming means a whitespace-only URL or emoji counts as empty, and a padded URL is sent
    // trimmed.
    val url = pick.mediaUrl?.trim().orEmpty()
    val em = pick.emoji?.trim().orEmpty()
    // Only http(s) URLs count; any other scheme falls through to the emoji path.
    if (url.isNotEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
        // Without this callback, a URL pick falls back to its emoji, so a URL-only pick sends
        // nothing.
        if (onPickMediaUrl != null) {
            // Animated when either the pick or its sticker says so.
            val animatedHint = pick.animated || pick.sticker?.isAnimated == true
            onPickMediaUrl(url, animatedHint)
            return
        }
    }
    // A pick with neither a usable URL nor an emoji is dropped silently.
    if (em.isNotEmpty()) onPickEmoji(em)
}
