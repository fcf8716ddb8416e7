package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.R
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.data.geo.GeoLadderPath

// Picks a category icon from its icon key, falling back to the category key.
private fun categoryIcon(iconKey: String?, key: String?): ImageVector {
    // iconKey wins over key even when it matches nothing, so an unknown iconKey yields Forum
    // without trying key. Matching ignores case, and null for both also falls through to Forum.
    return when ((iconKey ?: key)?.lowercase()) {
        "faith" -> Icons.Filled.Star
        "marriage", "women" -> Icons.Filled.Favorite
        "location_city", "city" -> Icons.Filled.LocationCity
        "business" -> Icons.Filled.Storefront
        "education", "school" -> Icons.Filled.School
        "jobs", "work" -> Icons.Filled.Work
        "creators" -> Icons.Filled.Videocam
        "support", "help" -> Icons.AutoMirrored.Filled.Help
        "sports_esports", "gaming" -> Icons.Filled.SportsEsports
        "local_cafe", "dating" -> Icons.Filled.LocalCafe
        "group", "people", "social" -> Icons.Filled.Group
        "fitness_center", "sports" -> Icons.Filled.LocalFireDepartment
        "volunteer_activism" -> Icons.Filled.Star
        "star", "for_you" -> Icons.Filled.Star
        "favorite" -> Icons.Filled.Favorite
        "storefront" -> Icons.Filled.Storefront
        "videocam" -> Icons.Filled.Videocam
        "directions_car", "industry" -> Icons.Filled.DirectionsCar
        "flag", "trade", "import", "export" -> Icons.Filled.Flag
        else -> Icons.Filled.Forum
    }
}

/**
 * Shows the caller's quota counts as they are. Nothing here checks whether a limit has been
 * reached.
 */
@Composable
private fun QuotaStrip(quota: RoomsHubQuotaDto) {
    GlassPanel {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.rooms_quota_title), style = MaterialTheme.typography.titleSmall)
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.rooms_quota_created))
                    // The leading space separates the label from the numbers; for example, 2
                    // created out of a limit of 5 reads "<label> 2 / 5".
                    append(" ${quota.rooms_created_today} / ${quota.max_rooms_per_day}")
                },
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                buildAnnotatedString {
                    append(stringResource(R.string.rooms_quota_active_cap))
                    // Same layout as the daily line: current active rooms over the per-user cap.
                    append(" ${quota.active_rooms} / ${quota.max_active_rooms_per_user}")
                },
                style = MaterialTheme.typography.bodySmall,
            )
            // A fixed hint string; no value from quota is shown on this line.
            Text(
                stringResource(R.string.rooms_quota_banned_until_hint),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * All form values are owned by the caller and reported back through the callbacks. Only the menu
 * and collapse flags are kept here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateRoomPanel(
    name: String,
    onNameChange: (String) -> Unit,
    slug: String,
    onSlugChange: (String) -> Unit,
    desc: String,
    onDescChange: (String) -> Unit,
    categories: List<RoomCategoryDto>,
    selectedCat: String?,
    onCategoryChange: (String?) -> Unit,
    visibility: String,
    onVisibilityChange: (String) -> Unit,
    onCreate: () -> Unit,
    loading: Boolean,
) {
    // Starts collapsed and is reset to collapsed whenever the panel leaves composition.
    var inputsExpanded by remember { mutableStateOf(false) }
    GlassPanel {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.rooms_create_title), style = MaterialTheme.typography.titleSmall)
            // Choosing an item reports the key and closes the menu in the same click. Dismissing
            // closes it without a change.
            var catMenu by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = catMenu,
                onExpandedChange = { catMenu = it },
            ) {
                // The field shows the first category's key, or "general" when the list is empty,
                // while selectedCat is still null. That fallback is never passed to
                // onCategoryChange, so the caller keeps null until the user picks an entry.
                OutlinedTextField(
                    value = selectedCat ?: categories.firstOrNull()?.key ?: "general",
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.rooms_create_category)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = catMenu) },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                // An empty categories list gives an empty menu, leaving the fallback value as the
                // only text shown.
                ExposedDropdownMenu(expanded = catMenu, onDismissRequest = { catMenu = false }) {
                    categories.forEach { c ->
                        DropdownMenuItem(
                            text = { Text(c.label) },
                            onClick = {
                                onCategoryChange(c.key)
                                catMenu = false
                            },
                        )
                    }
                }
            }
            var visMenu by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = visMenu,
                onExpandedChange = { visMenu = it },
            ) {
                // An empty visibility is displayed as "public" but is not written back through
                // onVisibilityChange.
                OutlinedTextField(
                    value = visibility.ifEmpty { "public" },
                    onValueChange = {},
                    readOnly = true,
                    label = { Text(stringResource(R.string.rooms_create_visibility)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = visMenu) },
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                        .fillMaxWidth(),
                )
                ExposedDropdownMenu(expanded = visMenu, onDismissRequest = { visMenu = false }) {
                    // Only these two values can be chosen here. Any other value the caller passes
                    // in is still shown as-is in the field above.
                    listOf("public", "unlisted").forEach { v ->
                        DropdownMenuItem(
                            text = { Text(v) },
                            onClick = {
                                onVisibilityChange(v)
                                visMenu = false
                            },
                        )
                    }
                }
            }
            // Toggles only the name, slug and description fields; the two dropdowns stay visible
            // either way.
            TextButton(onClick = { inputsExpanded = !inputsExpanded }) {
                Text(stringResource(R.string.rooms_create_form_toggle))
            }
            // Hiding the fields does not clear them. The caller owns their values, so text typed
            // earlier still counts toward enabling the create button while the form is collapsed.
            if (inputsExpanded) {
                OutlinedTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = { Text(stringResource(R.string.rooms_create_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = slug,
                    onValueChange = onSlugChange,
                    label = { Text(stringResource(R.string.rooms_create_slug)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = desc,
                    onValueChange = onDescChange,
                    label = { Text(stringResource(R.string.rooms_create_desc)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Name and slug must be non-blank after trimming; description, category and visibility
            // are optional. "  " for either keeps the button disabled, as does an in-flight
            // request.
            Button(
                onClick = onCreate,
                enabled = !loading && name.trim().isNotEmpty() && slug.trim().isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.rooms_create_submit))
            }
        }
    }
}

/**
 * Each of these helpers only assigns the value, so every composable reading that state is
 * invalidated the same way as by a direct assignment.
 */
private fun setSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFilterText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategories(state: MutableState<List<RoomCategoryDto>>, value: List<RoomCategoryDto>) {
    state.value = value
}

private fun setRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setQuota(state: MutableState<RoomsHubQuotaDto?>, value: RoomsHubQuotaDto?) {
    state.value = value
}

private fun setSelectedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setDraftText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRoomDetail(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setSelectedTags(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun setHighlightedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setMembership(state: MutableState<RoomMembershipSummaryDto?>, value: RoomMembershipSummaryDto?) {
    state.value = value
}

private fun setTitleText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setNameText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCodeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setQuote(state: MutableState<RoomMembershipQuoteResponse?>, value: RoomMembershipQuoteResponse?) {
    state.value = value
}

private fun setInputText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategory(state: MutableState<RoomCategoryDto?>, value: RoomCategoryDto?) {
    state.value = value
}

private fun setFilteredRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setLabelText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setTagText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setKeyText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setValueText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setNoteText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPendingRooms(state: MutableState<List<PublicRoomDto>>, value: List<PublicRoomDto>) {
    state.value = value
}

private fun setPendingRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}

private fun setLadderPath(state: MutableState<GeoLadderPath?>, value: GeoLadderPath?) {
    state.value = value
}

private fun setJoinedRoom(state: MutableState<PublicRoomDto?>, value: PublicRoomDto?) {
    state.value = value
}
