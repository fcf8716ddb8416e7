/*
 * Builds the composer's choosers: the attach grid, the @-mention chips, the photo and video picker
 * dialog, the location-share sheet and the device-contact picker. The attach grid, the mention
 * chips, the location sheet and the contact picker keep no state of their own. The media dialog
 * keeps its own caption, picked items, selection and view-once flag while it stays in composition.
 * Each chooser only hands the user's choice to a callback, and sending is left to the caller.
 */
package com.qualeno.messenger.ui.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.qualeno.messenger.data.DeviceContact
import com.qualeno.messenger.ui.theme.GlColors

/** The attach sheet's entries, in the order they are shown. */
private val attachItems = listOf(
    AttachItem(AttachAction.Gallery, "Gallery", Icons.Filled.Photo, Color(0xFF7C4DFF), Color.White),
    AttachItem(AttachAction.Camera, "Camera", Icons.Filled.CameraAlt, Color(0xFFE91E63), Color.White),
    AttachItem(AttachAction.Video, "Video", Icons.Filled.Videocam, Color(0xFFFF7043), Color.White),
    AttachItem(AttachAction.Document, "Document", Icons.Filled.Description, Color(0xFF5C6BC0), Color.White),
    AttachItem(AttachAction.Location, "Location", Icons.Filled.LocationOn, Color(0xFF26A69A), Color.White),
    AttachItem(AttachAction.Contact, "Contact", Icons.Filled.Person, Color(0xFF039BE5), Color.White),
    AttachItem(AttachAction.Poll, "Poll", Icons.Filled.Poll, Color(0xFFFFB300), Color.White),
    AttachItem(AttachAction.Event, "Event", Icons.Filled.Event, Color(0xFFEF5350), Color.White),
    AttachItem(AttachAction.Stickers, "Stickers", Icons.Filled.EmojiEmotions, Color(0xFF66BB6A), Color.White),
    AttachItem(AttachAction.ViewOnce, "View once", Icons.Filled.Timer, GlColors.Primary, Color.White),
    AttachItem(AttachAction.Payment, "Payment", Icons.Filled.Payments, Color(0xFF2E7D32), Color.White),
    AttachItem(AttachAction.Schedule, "Schedule", Icons.Filled.Schedule, Color(0xFF8D6E63), Color.White),
)

/** The composer's attach panel: one round button per [AttachAction]; a tap hands the action to [onAction]. */
@Composable
internal fun AttachActionsPanel(onAction: (AttachAction) -> Unit) {
    // FlowRow wraps the twelve 64dp-wide cells onto as many rows as the width needs, keeping
    // attachItems order left to right and top to bottom.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        for (item in attachItems) {
            // The whole cell, icon and label together, is the tap target, so a tap on the label
            // also fires the action.
            Column(
                modifier = Modifier.width(64.dp).clickable { onAction(item.action) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Clipping before the background turns the colored fill into a 48dp circle rather
                // than a square.
                Box(
                    Modifier.size(48.dp).clip(CircleShape).background(item.circle),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label doubles as the content description, so screen readers announce the
                    // same word that is shown.
                    Icon(item.icon, contentDescription = item.label, tint = item.tint)
                }
                // maxLines = 1 keeps every cell the same height so wrapped rows line up; a label
                // wider than the cell does not wrap onto a second line.
                Text(item.label, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
        }
    }
}

/**
 * Members matching the `@` [query] being typed ([users] as `(id, nickname, name)`); a tap hands
 * the member's handle to [onPick].
 */
@Composable
internal fun MentionSuggestionChips(
    query: String,
    users: List<Triple<Long, String, String>>,
    onPick: (String) -> Unit,
) {
    // Lowercasing both sides makes the match case-insensitive: the query "CK" becomes "ck" and
    // matches the nickname "rocket".
    val q = query.lowercase()
    // An empty query matches every member; otherwise the handle, the nickname or the name must
    // contain the query. take(6) keeps the first six matches in users order, not the closest ones.
    val matches = users.filter { (id, nickname, name) ->
        q.isEmpty() || mentionHandleForUser(nickname, name, id).lowercase().contains(q) ||
            nickname.lowercase().contains(q) || name.lowercase().contains(q)
    }.take(6)
    // Returning early emits nothing, so no empty padded row takes space above the composer.
    if (matches.isEmpty()) return
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for ((id, nickname, name) in matches) {
            // The handle is computed with the same function the filter used, so the chip shows and
            // hands over the string that was matched.
            val handle = mentionHandleForUser(nickname, name, id)
            // onPick gets the handle without the "@" that the chip displays.
            AssistChip(onClick = { onPick(handle) }, label = { Text("@$handle") })
        }
    }
}

/**
 * Picks a photo or a video from the device for the chat, with an optional caption and the
 * view-once choice ([viewOnce] is where it starts). Photos and videos taken from the device show
 * in a grid; a tap selects one. [onPick] gets uri, caption, whether it is a video and view-once.
 */
@Composable
internal fun ChatMediaPickDialog(
    viewOnce: Boolean,
    onDismiss: () -> Unit,
    onPick: (Uri, String, Boolean, Boolean) -> Unit,
) {
    // Caption, items and selection are remembered without keys, so they survive recomposition but
    // start empty each time the dialog enters composition.
    val caption = remember { mutableStateOf("") }
    val items = remember { mutableStateOf<List<ChatMediaPickItem>>(emptyList()) }
    val selected = remember { mutableStateOf<ChatMediaPickItem?>(null) }
    // Keyed on viewOnce, the local toggle starts from the caller's value and resets whenever the
    // caller passes a different one; ticking the checkbox never writes back to the caller.
    var once by remember(viewOnce) { mutableStateOf(viewOnce) }
    // A picked uri joins the grid (once) and becomes the selection.
    fun add(uri: Uri, isVideo: Boolean) {
        // Picking a uri that is already in the grid reuses its entry, with its original id and
        // video flag. A new entry gets the highest id plus one, so ids run 1, 2, 3 in pick order:
        // with ids 1 and 2 present, the next one is 3.
        val item = items.value.firstOrNull { it.uri == uri }
            ?: ChatMediaPickItem(uri, isVideo, (items.value.maxOfOrNull { it.id } ?: 0L) + 1L)
        // Appending builds a new list, which is what lets the MutableState see the change and
        // recompose the grid.
        if (item !in items.value) items.value = items.value + item
        // The picked or re-picked item always becomes the selection.
        SelectMediaPickItem(item, selected).invoke()
    }
    // GetContent delivers null when the system picker is cancelled, and in that case the grid and
    // the selection stay as they were.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) add(uri, false)
    }
    // The video flag comes from which launcher returned, not from the file's actual type.
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) add(uri, true)
    }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title follows the local toggle, not the viewOnce argument.
                Text(
                    if (once) "View once" else "Photo or video",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                )
                Row(modifier = Modifier.padding(horizontal = 8.dp)) {
                    TextButton(onClick = { pickPhoto.launch("image/*") }) { Text("Photo") }
                    TextButton(onClick = { pickVideo.launch("video/*") }) { Text("Video") }
                }
                // The grid is composed only after the first pick, so an empty dialog shows just
                // the buttons.
                if (items.value.isNotEmpty()) {
                    // There are three fixed columns, and heightIn caps the grid at 320dp so a long
                    // list scrolls inside it while the controls below stay on screen.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp).padding(horizontal = 12.dp),
                    ) {
                        MediaPickGridContent(items, selected)
                    }
                }
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Toggling changes only the local once value, which the title and
                    // MediaPickDialogContent read.
                    Checkbox(checked = once, onCheckedChange = { once = it })
                    Text("View once")
                }
                // Receives the caption state, both callbacks, the current once value and the
                // selection; this function never calls onPick itself.
                MediaPickDialogContent(caption, onDismiss, onPick, once, selected)
            }
        }
    }
}

/**
 * Location sharing: the current position once ([onSendCurrent]) or live for a number of minutes
 * ([onShareLive]).
 */
@Composable
internal fun LocationShareSheet(
    onDismiss: () -> Unit,
    onSendCurrent: () -> Unit,
    onShareLive: (Int) -> Unit,
) {
    // There is no confirm button because every choice is a row tap. A row tap calls only its own
    // callback, and the sheet itself calls onDismiss only from Cancel or an outside tap.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Share location") },
        text = {
            Column {
                Text(
                    "Send current location",
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onSendCurrent).padding(vertical = 12.dp),
                )
                // onShareLive receives 15, 60 or 480 minutes, each paired with its label.
                for ((minutes, label) in listOf(15 to "15 minutes", 60 to "1 hour", 480 to "8 hours")) {
                    Text(
                        "Share live location · $label",
                        modifier = Modifier.fillMaxWidth().clickable { onShareLive(minutes) }.padding(vertical = 12.dp),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The device's contacts to share one into the chat; a tap hands it to [onPick]. */
@Composable
internal fun ShareContactPickerDialog(
    contacts: List<DeviceContact>,
    onDismiss: () -> Unit,
    onPick: (DeviceContact) -> Unit,
) {
    // As in the location sheet, a contact tap calls only onPick, and closing is left to onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Share contact") },
        text = {
            if (contacts.isEmpty()) {
                // An empty list shows a note instead of an empty scroll area.
                Text("No contacts on this device.")
            } else {
                // heightIn caps the list at 360dp so a long contact list scrolls inside the
                // dialog.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(contacts) { c ->
                        Column(Modifier.fillMaxWidth().clickable { onPick(c) }.padding(vertical = 10.dp)) {
                            Text(c.name)
                            // The phone number is preferred; the email is used only when phone is
                            // null.
                            val detail = c.phone ?: c.email
                            // A missing or blank detail leaves just the name in the row.
                            if (!detail.isNullOrBlank()) {
                                Text(detail, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
