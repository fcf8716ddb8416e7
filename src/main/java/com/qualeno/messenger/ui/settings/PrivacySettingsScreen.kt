package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AppLockPolicy
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.FriendPeerDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Audience codes offered by the pickers; "contacts_except" only for last seen. */
private val AUDIENCES = listOf("everyone" to "Everyone", "contacts" to "My contacts", "nobody" to "Nobody")
private val DISAPPEAR_CHOICES = listOf(0 to "Off", 86_400 to "24 hours", 604_800 to "7 days", 7_776_000 to "90 days")

private fun audienceLabel(code: String): String = when (code) {
    "everyone" -> "Everyone"
    "contacts" -> "My contacts"
    "contacts_except" -> "My contacts except…"
    "nobody" -> "Nobody"
    else -> code
}

private fun disappearLabel(secs: Int): String =
    DISAPPEAR_CHOICES.firstOrNull { it.first == secs }?.second ?: if (secs <= 0) "Off" else "${secs / 3600} hours"

/**
 * Privacy settings ("settings-privacy"): who sees last seen, photo, about, groups and status,
 * read receipts, appear offline, the default disappearing timer, the app lock and its auto-lock
 * time, profile visibility, who may send friend requests, and the way to the blocked contacts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacySettingsScreen(
    prefs: SettingsPrefs,
    authRepository: AuthRepository,
    socialRepository: SocialRepository,
    chatRepository: ChatRepository,
    onBack: () -> Unit,
    onOpenBlocked: () -> Unit,
) {
    val chat: ChatRepository? = chatRepository
    val scope = rememberCoroutineScope()
    val lastSeen = remember { mutableStateOf(prefs.lastSeenAudience) }
    val photo = remember { mutableStateOf(prefs.profilePhotoAudience) }
    val about = remember { mutableStateOf(prefs.aboutAudience) }
    val status = remember { mutableStateOf(prefs.statusAudience) }
    val groups = remember { mutableStateOf(prefs.groupsAudience) }
    val readReceipts = remember { mutableStateOf(prefs.readReceipts) }
    val hideOnline = remember { mutableStateOf(prefs.hideOnlineStatus) }
    val hidePeerSeen = remember { mutableStateOf(prefs.hidePeerLastSeen) }
    val mediaVis = remember { mutableStateOf(prefs.mediaVisibility) }
    val defaultDisappear = remember { mutableStateOf(prefs.defaultDisappearingSeconds) }
    val friendRequestsFrom = remember { mutableStateOf(prefs.friendRequestsFrom) }
    val profileVisibility = remember { mutableStateOf("public") }
    val picker = remember { mutableStateOf<String?>(null) }
    val privacyBusy = remember { mutableStateOf(false) }
    val privacyAudienceBusyKey = remember { mutableStateOf<String?>(null) }
    val privacyError = remember { mutableStateOf<String?>(null) }
    val privacyErrorScope = remember { mutableStateOf<String?>(null) }
    val pendingLastSeenAudience = remember { mutableStateOf<String?>(null) }
    val pendingReadReceipts = remember { mutableStateOf<Boolean?>(null) }
    val pendingAppearOffline = remember { mutableStateOf<Boolean?>(null) }
    val pendingDefaultDisappear = remember { mutableStateOf<Int?>(null) }
    val defaultDisappearBusy = remember { mutableStateOf(false) }
    val disappearPicker = remember { mutableStateOf(false) }
    val confirmAppearOffline = remember { mutableStateOf(false) }
    val confirmDisableReadReceipts = remember { mutableStateOf(false) }
    val lastSeenExceptSelected = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val lastSeenExceptBaseline = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val lastSeenExceptOpen = remember { mutableStateOf(false) }
    val lastSeenExceptBusy = remember { mutableStateOf(false) }
    val statusExceptSelected = remember { mutableStateOf<Set<Long>>(emptySet()) }
    val statusExceptOpen = remember { mutableStateOf(false) }
    val statusExceptBusy = remember { mutableStateOf(false) }
    val statusExceptCount = remember { mutableIntStateOf(0) }
    val friends = remember { mutableStateOf<List<FriendPeerDto>>(emptyList()) }
    val lastSeenHint = remember { mutableStateOf<String?>(null) }
    val onlineAudienceHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptEmptyHint = remember { mutableStateOf<String?>(null) }
    val lastSeenRetryHint = remember { mutableStateOf<String?>(null) }
    val lastSeenErrorHint = remember { mutableStateOf<String?>(null) }
    val lastSeenEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenPrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val aboutHint = remember { mutableStateOf<String?>(null) }
    val aboutLinkHonesty = remember { mutableStateOf<String?>(null) }
    val avatarBlankHonesty = remember { mutableStateOf<String?>(null) }
    val photoEmptyHint = remember { mutableStateOf<String?>(null) }
    val photoSelfHonesty = remember { mutableStateOf<String?>(null) }
    val photoMetaHonesty = remember { mutableStateOf<String?>(null) }
    val photoRetryHint = remember { mutableStateOf<String?>(null) }
    val photoSaveBusyHint = remember { mutableStateOf<String?>(null) }
    val photoNobodyHonesty = remember { mutableStateOf<String?>(null) }
    val photoContactsHonesty = remember { mutableStateOf<String?>(null) }
    val photoDismissHint = remember { mutableStateOf<String?>(null) }
    val photoLoadBusyHint = remember { mutableStateOf<String?>(null) }
    val photoEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val photoSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val photoErrorHint = remember { mutableStateOf<String?>(null) }
    val defaultDisappearGroupHint = remember { mutableStateOf<String?>(null) }
    val disappearNewOnlyHonesty = remember { mutableStateOf<String?>(null) }
    val disappearInstantWipeHonesty = remember { mutableStateOf<String?>(null) }
    val defaultDisappearDismissHint = remember { mutableStateOf<String?>(null) }
    val disappearTimerAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val defaultDisappearErrorHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsEmptyHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsDisableHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsDeliveredHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsDismissHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsMutualHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsPrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsErrorHint = remember { mutableStateOf<String?>(null) }
    val appearOfflineEnableHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflineErrorHint = remember { mutableStateOf<String?>(null) }
    val appearOfflineDismissHint = remember { mutableStateOf<String?>(null) }
    val appearOfflineMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflineSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsSaveBusyHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsBusyHint = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptPrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptRetryHint = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptDismissHint = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptErrorHint = remember { mutableStateOf<String?>(null) }
    val lastSeenExceptBusyHint = remember { mutableStateOf<String?>(null) }
    val onlineFollowsPrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenSoftEmptyHonesty = remember { mutableStateOf<String?>(null) }

    val lastSeenWsHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenEmptyHint = remember { mutableStateOf<String?>(null) }
    val lastSeenMetaHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenSaveBusyHint = remember { mutableStateOf<String?>(null) }
    val lastSeenDismissHint = remember { mutableStateOf<String?>(null) }
    val lastSeenMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val lastSeenSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val profilePhotoHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsHint = remember { mutableStateOf<String?>(null) }
    val profilePhotoExceptHonesty = remember { mutableStateOf<String?>(null) }
    val aboutBlankHonesty = remember { mutableStateOf<String?>(null) }
    val aboutEmptyHint = remember { mutableStateOf<String?>(null) }
    val aboutSelfHonesty = remember { mutableStateOf<String?>(null) }
    val aboutMetaHonesty = remember { mutableStateOf<String?>(null) }
    val aboutRetryHint = remember { mutableStateOf<String?>(null) }
    val aboutSaveBusyHint = remember { mutableStateOf<String?>(null) }
    val aboutNobodyHonesty = remember { mutableStateOf<String?>(null) }
    val aboutContactsHonesty = remember { mutableStateOf<String?>(null) }
    val aboutDismissHint = remember { mutableStateOf<String?>(null) }
    val aboutLoadBusyHint = remember { mutableStateOf<String?>(null) }
    val aboutEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val aboutSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val aboutErrorHint = remember { mutableStateOf<String?>(null) }
    val defaultDisappearHint = remember { mutableStateOf<String?>(null) }
    val defaultDisappearEmptyHint = remember { mutableStateOf<String?>(null) }
    val disappearMetaHonesty = remember { mutableStateOf<String?>(null) }
    val defaultDisappearRetryHint = remember { mutableStateOf<String?>(null) }
    val disappearMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val disappearSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsHistoryHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsEnableHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsMetaHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsRetryHint = remember { mutableStateOf<String?>(null) }
    val readReceiptsEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsMetaEnforceHonesty = remember { mutableStateOf<String?>(null) }
    val readReceiptsSyncSuccessHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflineHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflineDisableHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflineRetryHint = remember { mutableStateOf<String?>(null) }
    val appearOfflineMetaHonesty = remember { mutableStateOf<String?>(null) }
    val appearOfflinePrivacyAppliedHonesty = remember { mutableStateOf<String?>(null) }
    // The app lock lives on this device only (SettingsPrefs); AppLockGate reads it on each return to the foreground.
    val activity = PasskeyCredentialHelper.findActivity(LocalContext.current)
    val appLock = remember { mutableStateOf(prefs.appLockEnabled) }
    val appLockTimeout = remember { mutableIntStateOf(prefs.appLockTimeoutSeconds) }
    val appLockBusy = remember { mutableStateOf(false) }
    val appLockHint = remember { mutableStateOf<String?>(null) }
    val appLockEnableHonesty = remember { mutableStateOf<String?>(null) }
    val confirmDisableAppLock = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        runCatching { chatRepository.getPrivacy() }.getOrNull()?.let { p ->
            p.lastSeenAudience?.let { lastSeen.value = it; prefs.lastSeenAudience = it }
            p.lastSeenExcept?.let { lastSeenExceptSelected.value = it.toSet() }
            p.readReceipts?.let { readReceipts.value = it; prefs.readReceipts = it }
            p.appearOffline?.let { hideOnline.value = it; prefs.hideOnlineStatus = it }
            p.profilePhotoAudience?.let { photo.value = it; prefs.profilePhotoAudience = it }
            p.aboutAudience?.let { about.value = it; prefs.aboutAudience = it }
            p.groupsAudience?.let { groups.value = it; prefs.groupsAudience = it }
            p.defaultDisappearingSeconds?.let { defaultDisappear.value = it; prefs.defaultDisappearingSeconds = it }
            p.lastSeenHint?.let { lastSeenHint.value = it }
            p.readReceiptsHint?.let { readReceiptsHint.value = it }
            p.defaultDisappearingHint?.let { defaultDisappearHint.value = it }
        }
        runCatching { authRepository.me() }.getOrNull()?.let { me ->
            me.visibility?.let { profileVisibility.value = it }
            me.statusPrivacy?.let { status.value = it; prefs.statusAudience = it }
            val except = me.statusPrivacyExcept.orEmpty()
            statusExceptSelected.value = except.toSet()
            statusExceptCount.intValue = except.size
        }
        runCatching { socialRepository.prefs() }.getOrNull()?.friendRequestsFrom?.let {
            friendRequestsFrom.value = it
            prefs.friendRequestsFrom = it
        }
        runCatching { socialRepository.friends() }.getOrNull()?.let { list ->
            friends.value = list.mapNotNull { it.peer }.filter { it.id != null }
        }
    }

    val onAudience: (String, String) -> Unit = { key, value ->
        saveAudience(
            chat,
            scope,
            prefs,
            picker,
            lastSeenExceptSelected,
            lastSeenExceptBaseline,
            lastSeenExceptOpen,
            pendingLastSeenAudience,
            privacyBusy,
            privacyAudienceBusyKey,
            privacyErrorScope,
            lastSeen,
            lastSeenHint,
            lastSeenWsHonesty,
            onlineAudienceHonesty,
            lastSeenEmptyHint,
            lastSeenExceptEmptyHint,
            lastSeenMetaHonesty,
            lastSeenRetryHint,
            lastSeenSaveBusyHint,
            lastSeenErrorHint,
            lastSeenDismissHint,
            lastSeenEnforceHonesty,
            lastSeenMetaEnforceHonesty,
            lastSeenPrivacyAppliedHonesty,
            lastSeenSyncSuccessHonesty,
            privacyError,
            photo,
            about,
            status,
            groups,
            profilePhotoHint,
            aboutHint,
            readReceiptsHint,
            aboutLinkHonesty,
            profilePhotoExceptHonesty,
            avatarBlankHonesty,
            aboutBlankHonesty,
            photoEmptyHint,
            aboutEmptyHint,
            photoSelfHonesty,
            aboutSelfHonesty,
            photoMetaHonesty,
            aboutMetaHonesty,
            photoRetryHint,
            aboutRetryHint,
            photoSaveBusyHint,
            aboutSaveBusyHint,
            photoNobodyHonesty,
            aboutNobodyHonesty,
            photoContactsHonesty,
            aboutContactsHonesty,
            photoDismissHint,
            aboutDismissHint,
            photoLoadBusyHint,
            aboutLoadBusyHint,
            photoEnforceHonesty,
            aboutEnforceHonesty,
            photoSuccessHonesty,
            aboutSuccessHonesty,
            photoErrorHint,
            aboutErrorHint,
            key,
            value,
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Privacy") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState()),
        ) {
            privacyError.value?.let { msg ->
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(msg, color = MaterialTheme.colorScheme.error)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(
                            enabled = !privacyBusy.value && !defaultDisappearBusy.value,
                            onClick = PrivacySettingsApplyAction(
                                chat,
                                privacyErrorScope,
                                pendingLastSeenAudience,
                                lastSeen,
                                scope,
                                prefs,
                                picker,
                                lastSeenExceptSelected,
                                lastSeenExceptBaseline,
                                lastSeenExceptOpen,
                                privacyBusy,
                                privacyAudienceBusyKey,
                                lastSeenHint,
                                lastSeenWsHonesty,
                                onlineAudienceHonesty,
                                lastSeenEmptyHint,
                                lastSeenExceptEmptyHint,
                                lastSeenMetaHonesty,
                                lastSeenRetryHint,
                                lastSeenSaveBusyHint,
                                lastSeenErrorHint,
                                lastSeenDismissHint,
                                lastSeenEnforceHonesty,
                                lastSeenMetaEnforceHonesty,
                                lastSeenPrivacyAppliedHonesty,
                                lastSeenSyncSuccessHonesty,
                                privacyError,
                                photo,
                                about,
                                status,
                                groups,
                                profilePhotoHint,
                                aboutHint,
                                readReceiptsHint,
                                aboutLinkHonesty,
                                profilePhotoExceptHonesty,
                                avatarBlankHonesty,
                                aboutBlankHonesty,
                                photoEmptyHint,
                                aboutEmptyHint,
                                photoSelfHonesty,
                                aboutSelfHonesty,
                                photoMetaHonesty,
                                aboutMetaHonesty,
                                photoRetryHint,
                                aboutRetryHint,
                                photoSaveBusyHint,
                                aboutSaveBusyHint,
                                photoNobodyHonesty,
                                aboutNobodyHonesty,
                                photoContactsHonesty,
                                aboutContactsHonesty,
                                photoDismissHint,
                                aboutDismissHint,
                                photoLoadBusyHint,
                                aboutLoadBusyHint,
                                photoEnforceHonesty,
                                aboutEnforceHonesty,
                                photoSuccessHonesty,
                                aboutSuccessHonesty,
                                photoErrorHint,
                                aboutErrorHint,
                                pendingDefaultDisappear,
                                defaultDisappearBusy,
                                defaultDisappear,
                                defaultDisappearHint,
                                defaultDisappearGroupHint,
                                defaultDisappearEmptyHint,
                                disappearNewOnlyHonesty,
                                disappearMetaHonesty,
                                disappearInstantWipeHonesty,
                                defaultDisappearRetryHint,
                                defaultDisappearDismissHint,
                                disappearMetaEnforceHonesty,
                                disappearTimerAppliedHonesty,
                                disappearSyncSuccessHonesty,
                                defaultDisappearErrorHint,
                                pendingReadReceipts,
                                readReceipts,
                                readReceiptsHistoryHonesty,
                                readReceiptsEmptyHint,
                                readReceiptsEnableHonesty,
                                readReceiptsDisableHonesty,
                                readReceiptsMetaHonesty,
                                readReceiptsDeliveredHonesty,
                                readReceiptsRetryHint,
                                readReceiptsDismissHint,
                                readReceiptsEnforceHonesty,
                                readReceiptsMutualHonesty,
                                readReceiptsMetaEnforceHonesty,
                                readReceiptsPrivacyAppliedHonesty,
                                readReceiptsSyncSuccessHonesty,
                                readReceiptsErrorHint,
                                pendingAppearOffline,
                                hideOnline,
                                appearOfflineHonesty,
                                appearOfflineEnableHonesty,
                                appearOfflineDisableHonesty,
                                appearOfflineErrorHint,
                                appearOfflineRetryHint,
                                appearOfflineDismissHint,
                                appearOfflineMetaHonesty,
                                appearOfflineMetaEnforceHonesty,
                                appearOfflinePrivacyAppliedHonesty,
                                appearOfflineSyncSuccessHonesty,
                            ),
                        ) { Text("Retry") }
                        TextButton(
                            onClick = PrivacyResetAction(
                                privacyError,
                                privacyErrorScope,
                                pendingDefaultDisappear,
                                pendingLastSeenAudience,
                                pendingAppearOffline,
                                pendingReadReceipts,
                            ),
                        ) { Text("Dismiss") }
                    }
                }
            }
            SettingsSectionLabel("Who can see my personal info")
            SettingsValueRow(
                title = "Last seen and online",
                value = audienceLabel(pendingLastSeenAudience.value ?: lastSeen.value),
                subtitle = lastSeenHint.value,
                onClick = LastSeenPickAction(privacyBusy, picker),
            )
            SettingsNavRow(
                title = "Last seen exceptions",
                subtitle = if (lastSeenExceptSelected.value.isEmpty()) "None" else "${lastSeenExceptSelected.value.size} hidden",
                onClick = LastSeenExceptOpener(chat, privacyBusy, lastSeenExceptSelected, lastSeenExceptBaseline, lastSeenExceptOpen),
            )
            SettingsValueRow(title = "Profile photo", value = audienceLabel(photo.value), onClick = PhotoPickerOpener(privacyBusy, picker))
            SettingsValueRow(title = "About", value = audienceLabel(about.value), onClick = AboutPickerOpener(privacyBusy, picker))
            SettingsValueRow(
                title = "Groups",
                value = audienceLabel(groups.value),
                subtitle = "Who can add me to groups",
                onClick = { if (!privacyBusy.value) picker.value = "groups" },
            )
            SettingsValueRow(
                title = "Status",
                value = audienceLabel(status.value),
                onClick = StatusAudienceToggle(prefs, scope, status, authRepository, profileVisibility),
            )
            SettingsNavRow(
                title = "Hide status from",
                subtitle = if (statusExceptCount.intValue == 0) "Nobody excluded" else "${statusExceptCount.intValue} excluded",
                onClick = StatusExceptOpen(chat, statusExceptOpen),
            )
            SettingsDivider()
            SettingsSectionLabel("Messages")
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Read receipts")
                    Text(
                        readReceiptsHint.value ?: "If turned off, you won't send or receive read receipts.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                PrivacyReadReceiptsToggle(
                    chat, privacyBusy, readReceipts, confirmDisableReadReceipts, pendingReadReceipts, scope,
                    privacyErrorScope, prefs, readReceiptsHint, readReceiptsHistoryHonesty, readReceiptsEmptyHint,
                    readReceiptsEnableHonesty, readReceiptsDisableHonesty, readReceiptsMetaHonesty,
                    readReceiptsDeliveredHonesty, readReceiptsRetryHint, readReceiptsDismissHint,
                    readReceiptsSaveBusyHint, readReceiptsEnforceHonesty, readReceiptsMutualHonesty,
                    readReceiptsMetaEnforceHonesty, readReceiptsPrivacyAppliedHonesty,
                    readReceiptsSyncSuccessHonesty, privacyError, readReceiptsErrorHint, this@Column,
                )
            }
            SettingsValueRow(
                title = "Default message timer",
                value = disappearLabel(pendingDefaultDisappear.value ?: defaultDisappear.value),
                subtitle = defaultDisappearHint.value ?: "Applies to new chats",
                onClick = DisappearPickAction(defaultDisappearBusy, disappearPicker),
            )
            SettingsDivider()
            SettingsSectionLabel("Presence")
            SettingsToggleRow(
                title = "Appear offline",
                subtitle = appearOfflineHonesty.value,
                checked = hideOnline.value,
                onCheckedChange = { want ->
                    AppearOfflineToggle(
                        chat, this, privacyBusy, hideOnline, confirmAppearOffline, pendingAppearOffline, scope,
                        privacyAudienceBusyKey, privacyErrorScope, prefs, lastSeenHint, appearOfflineHonesty,
                        appearOfflineEnableHonesty, appearOfflineDisableHonesty, appearOfflineRetryHint,
                        appearOfflineDismissHint, appearOfflineMetaHonesty, appearOfflineMetaEnforceHonesty,
                        appearOfflinePrivacyAppliedHonesty, appearOfflineSyncSuccessHonesty, lastSeenMetaHonesty,
                        privacyError, appearOfflineErrorHint,
                    ).apply(want)
                },
            )
            SettingsToggleRow(
                title = "Hide others' last seen",
                checked = hidePeerSeen.value,
                onCheckedChange = HidePeerSeenToggle(prefs, hidePeerSeen),
            )
            SettingsToggleRow(
                title = "Media visibility",
                subtitle = "Show received media in the phone's gallery",
                checked = mediaVis.value,
                onCheckedChange = MediaVisibilityToggle(prefs, mediaVis),
            )
            SettingsDivider()
            SettingsSectionLabel("Security")
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = AppLockEnableAction(
                            activity, appLockHint, appLock, appLockBusy, appLockEnableHonesty, prefs, confirmDisableAppLock,
                        ),
                    )
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("App lock")
                    Text(
                        appLockHint.value ?: if (appLockBusy.value) AppLockPolicy.busyHint() else AppLockPolicy.enableDescription(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(
                    checked = appLock.value,
                    onCheckedChange = AppLockToggle(
                        activity, appLockBusy, appLockHint, appLockEnableHonesty, prefs, appLock, confirmDisableAppLock,
                    ),
                )
            }
            SettingsValueRow(
                title = "Auto-lock",
                value = AppLockPolicy.timeoutLabel(appLockTimeout.intValue),
                subtitle = AppLockPolicy.emptyTimeoutHint(),
                onClick = PickerTimeoutOpener(appLockBusy, picker),
            )
            SettingsDivider()
            SettingsSectionLabel("Profile")
            SettingsValueRow(
                title = "Profile visibility",
                value = if (profileVisibility.value == "private") "Private" else "Public",
                onClick = ProfileVisibilityToggle(scope, profileVisibility, authRepository),
            )
            SettingsValueRow(
                title = "Friend requests from",
                value = if (friendRequestsFrom.value == "nobody") "Nobody" else "Everyone",
                onClick = ToggleFriendRequestsFrom(prefs, socialRepository, friendRequestsFrom, scope),
            )
            SettingsNavRow(title = "Blocked contacts", subtitle = "Manage who can't reach you", onClick = onOpenBlocked)
        }
    }

    val pickerKey = picker.value
    if (pickerKey == "last_seen" || pickerKey == "photo" || pickerKey == "about" || pickerKey == "groups") {
        val current = when (pickerKey) {
            "last_seen" -> lastSeen.value
            "photo" -> photo.value
            "about" -> about.value
            else -> groups.value
        }
        val options = if (pickerKey == "last_seen") {
            AUDIENCES.take(2) + ("contacts_except" to "My contacts except…") + AUDIENCES.drop(2)
        } else {
            AUDIENCES
        }
        AlertDialog(
            onDismissRequest = { picker.value = null },
            title = {
                Text(
                    when (pickerKey) {
                        "last_seen" -> "Last seen and online"
                        "photo" -> "Profile photo"
                        "about" -> "About"
                        else -> "Groups"
                    },
                )
            },
            text = {
                Column {
                    options.forEach { (code, label) ->
                        val onSelect = AudiencePickerOptionAction({ c -> onAudience(pickerKey, c) }, code)
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(onClick = onSelect)
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = current == code, onClick = onSelect)
                            Text(label)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { picker.value = null }) { Text("Cancel") } },
        )
    }

    if (pickerKey == "app_lock_timeout") {
        AlertDialog(
            onDismissRequest = { picker.value = null },
            title = { Text("Auto-lock") },
            text = {
                Column {
                    AppLockPolicy.TIMEOUT_OPTIONS_SECONDS.forEach { secs ->
                        val onSelect = {
                            prefs.appLockTimeoutSeconds = secs
                            appLockTimeout.intValue = secs
                            picker.value = null
                        }
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = appLockTimeout.intValue == secs, onClick = onSelect)
                            Text(AppLockPolicy.timeoutLabel(secs))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { picker.value = null }) { Text("Cancel") } },
        )
    }

    // Turning the app lock off asks first, then confirms with biometric or device PIN.
    if (confirmDisableAppLock.value) {
        AlertDialog(
            onDismissRequest = DismissConfirmDisable(confirmDisableAppLock),
            title = { Text("Turn off app lock?") },
            text = { Text(AppLockPolicy.disableConfirmBody()) },
            confirmButton = {
                TextButton(
                    enabled = !appLockBusy.value,
                    onClick = BiometricDisableAction(activity, appLockHint, confirmDisableAppLock, appLockBusy, prefs, appLock),
                    content = ContinueLabel(appLockBusy)::invoke,
                )
            },
            dismissButton = { TextButton(onClick = DismissConfirmDisable(confirmDisableAppLock)) { Text("Cancel") } },
        )
    }

    if (disappearPicker.value) {
        AlertDialog(
            onDismissRequest = { disappearPicker.value = false },
            title = { Text("Default message timer") },
            text = {
                Column {
                    DISAPPEAR_CHOICES.forEach { (secs, label) ->
                        val onSelect = {
                            disappearPicker.value = false
                            pendingDefaultDisappear.value = secs
                            scope.launch {
                                saveDefaultDisappearingTimer(
                                    defaultDisappearBusy, privacyErrorScope, chatRepository, secs, prefs,
                                    defaultDisappear, pendingDefaultDisappear, defaultDisappearHint,
                                    defaultDisappearGroupHint, defaultDisappearEmptyHint, disappearNewOnlyHonesty,
                                    disappearMetaHonesty, disappearInstantWipeHonesty, defaultDisappearRetryHint,
                                    defaultDisappearDismissHint, disappearMetaEnforceHonesty,
                                    disappearTimerAppliedHonesty, disappearSyncSuccessHonesty, privacyError,
                                    defaultDisappearErrorHint,
                                )
                            }
                            Unit
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(onClick = onSelect)
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = defaultDisappear.value == secs, onClick = onSelect)
                            Text(label)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { disappearPicker.value = false }) { Text("Cancel") } },
        )
    }

    if (confirmAppearOffline.value) {
        AlertDialog(
            onDismissRequest = DismissAppearOfflineConfirm(confirmAppearOffline),
            title = { Text("Appear offline?") },
            text = {
                Text(
                    appearOfflineEnableHonesty.value
                        ?: "Others won't see when you're online or your last seen. You won't see theirs either.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = AppearOfflineConfirmAction(
                        chat, confirmAppearOffline, pendingAppearOffline, scope, privacyBusy, privacyAudienceBusyKey,
                        privacyErrorScope, prefs, hideOnline, lastSeenHint, appearOfflineHonesty,
                        appearOfflineEnableHonesty, appearOfflineDisableHonesty, appearOfflineRetryHint,
                        appearOfflineDismissHint, appearOfflineMetaHonesty, appearOfflineMetaEnforceHonesty,
                        appearOfflinePrivacyAppliedHonesty, appearOfflineSyncSuccessHonesty, lastSeenMetaHonesty,
                        privacyError, appearOfflineErrorHint,
                    ),
                ) { AppearOfflineButtonLabel(privacyBusy) }
            },
            dismissButton = { TextButton(onClick = DismissAppearOfflineConfirm(confirmAppearOffline)) { Text("Cancel") } },
        )
    }

    if (confirmDisableReadReceipts.value) {
        AlertDialog(
            onDismissRequest = ConfirmDisableReadReceiptsDismiss(confirmDisableReadReceipts),
            title = { Text("Turn off read receipts?") },
            text = {
                Text(
                    readReceiptsDisableHonesty.value
                        ?: "You won't send read receipts, and you won't see others' either.",
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !privacyBusy.value,
                    onClick = {
                        confirmDisableReadReceipts.value = false
                        pendingReadReceipts.value = false
                        scope.launch {
                            setReadReceiptsPrivacy(
                                privacyBusy, privacyErrorScope, chatRepository, false, prefs, readReceipts,
                                pendingReadReceipts, readReceiptsHint, readReceiptsHistoryHonesty,
                                readReceiptsEmptyHint, readReceiptsEnableHonesty, readReceiptsDisableHonesty,
                                readReceiptsMetaHonesty, readReceiptsDeliveredHonesty, readReceiptsRetryHint,
                                readReceiptsDismissHint, readReceiptsEnforceHonesty, readReceiptsMutualHonesty,
                                readReceiptsMetaEnforceHonesty, readReceiptsPrivacyAppliedHonesty,
                                readReceiptsSyncSuccessHonesty, privacyError, readReceiptsErrorHint,
                            )
                        }
                    },
                    content = PrivacyTextButtonContent(privacyBusy, readReceiptsSaveBusyHint, readReceiptsBusyHint)::invoke,
                )
            },
            dismissButton = {
                TextButton(onClick = ConfirmDisableReadReceiptsDismiss(confirmDisableReadReceipts)) { Text("Cancel") }
            },
        )
    }

    if (lastSeenExceptOpen.value && chatRepository != null) {
        AlertDialog(
            onDismissRequest = LastSeenExceptDismiss(lastSeenExceptBaseline, lastSeenExceptSelected, lastSeenExceptOpen),
            title = { Text("Hide last seen from") },
            text = {
                Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                    if (friends.value.isEmpty()) Text(lastSeenExceptEmptyHint.value ?: "No contacts yet")
                    friends.value.forEach { peer ->
                        val id = peer.id ?: return@forEach
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(onClick = LastSeenExceptToggleItem(id, lastSeenExceptSelected)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(
                                checked = id in lastSeenExceptSelected.value,
                                onCheckedChange = LastSeenExceptCheckedChange(id, lastSeenExceptSelected),
                            )
                            Text(peer.name ?: peer.nickname ?: "User")
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !lastSeenExceptBusy.value,
                    onClick = SaveLastSeenExceptionsClick(
                        scope, lastSeenExceptBusy, lastSeenExceptSelected, privacyErrorScope, chatRepository, prefs,
                        lastSeen, lastSeenExceptBaseline, lastSeenHint, lastSeenExceptEmptyHint,
                        lastSeenExceptPrivacyAppliedHonesty, lastSeenExceptRetryHint, lastSeenExceptDismissHint,
                        lastSeenExceptErrorHint, lastSeenExceptBusyHint, onlineFollowsPrivacyAppliedHonesty,
                        lastSeenSoftEmptyHonesty, privacyError, lastSeenExceptOpen,
                    ),
                ) { LastSeenExceptSaveLabel(lastSeenExceptBusy, lastSeenExceptBusyHint) }
            },
            dismissButton = {
                TextButton(
                    onClick = LastSeenExceptDismiss(lastSeenExceptBaseline, lastSeenExceptSelected, lastSeenExceptOpen),
                ) { Text("Cancel") }
            },
        )
    }

    if (statusExceptOpen.value) {
        AlertDialog(
            onDismissRequest = StatusExceptDismiss(statusExceptOpen),
            title = { Text("Hide status from") },
            text = {
                Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                    if (friends.value.isEmpty()) Text("No contacts yet")
                    friends.value.forEach { peer ->
                        val id = peer.id ?: return@forEach
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(onClick = StatusExceptToggleItem(id, statusExceptSelected)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(
                                checked = id in statusExceptSelected.value,
                                onCheckedChange = StatusExceptCheckedChange(id, statusExceptSelected),
                            )
                            Text(peer.name ?: peer.nickname ?: "User")
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !statusExceptBusy.value,
                    onClick = StatusExceptConfirm(
                        scope, statusExceptBusy, statusExceptSelected, chatRepository, statusExceptCount, statusExceptOpen,
                    ),
                ) { StatusExceptSaveLabel(statusExceptBusy) }
            },
            dismissButton = { TextButton(onClick = StatusExceptDismiss(statusExceptOpen)) { Text("Cancel") } },
        )
    }
}

/**
 * Saves one audience setting ([key]: "last_seen", "photo", "about" or "groups") through
 * updatePrivacy. Picking "contacts_except" for last seen opens the exceptions list instead; the
 * exceptions' Save stores that audience.
 */
internal fun saveAudience(
    chat: ChatRepository?,
    scope: CoroutineScope,
    prefs: SettingsPrefs,
    picker: MutableState<String?>,
    lastSeenExceptSelected: MutableState<Set<Long>>,
    lastSeenExceptBaseline: MutableState<Set<Long>>,
    lastSeenExceptOpen: MutableState<Boolean>,
    pendingLastSeenAudience: MutableState<String?>,
    privacyBusy: MutableState<Boolean>,
    privacyAudienceBusyKey: MutableState<String?>,
    privacyErrorScope: MutableState<String?>,
    lastSeen: MutableState<String>,
    lastSeenHint: MutableState<String?>,
    lastSeenWsHonesty: MutableState<String?>,
    onlineAudienceHonesty: MutableState<String?>,
    lastSeenEmptyHint: MutableState<String?>,
    lastSeenExceptEmptyHint: MutableState<String?>,
    lastSeenMetaHonesty: MutableState<String?>,
    lastSeenRetryHint: MutableState<String?>,
    lastSeenSaveBusyHint: MutableState<String?>,
    lastSeenErrorHint: MutableState<String?>,
    lastSeenDismissHint: MutableState<String?>,
    lastSeenEnforceHonesty: MutableState<String?>,
    lastSeenMetaEnforceHonesty: MutableState<String?>,
    lastSeenPrivacyAppliedHonesty: MutableState<String?>,
    lastSeenSyncSuccessHonesty: MutableState<String?>,
    privacyError: MutableState<String?>,
    photo: MutableState<String>,
    about: MutableState<String>,
    status: MutableState<String>,
    groups: MutableState<String>,
    profilePhotoHint: MutableState<String?>,
    aboutHint: MutableState<String?>,
    readReceiptsHint: MutableState<String?>,
    aboutLinkHonesty: MutableState<String?>,
    profilePhotoExceptHonesty: MutableState<String?>,
    avatarBlankHonesty: MutableState<String?>,
    aboutBlankHonesty: MutableState<String?>,
    photoEmptyHint: MutableState<String?>,
    aboutEmptyHint: MutableState<String?>,
    photoSelfHonesty: MutableState<String?>,
    aboutSelfHonesty: MutableState<String?>,
    photoMetaHonesty: MutableState<String?>,
    aboutMetaHonesty: MutableState<String?>,
    photoRetryHint: MutableState<String?>,
    aboutRetryHint: MutableState<String?>,
    photoSaveBusyHint: MutableState<String?>,
    aboutSaveBusyHint: MutableState<String?>,
    photoNobodyHonesty: MutableState<String?>,
    aboutNobodyHonesty: MutableState<String?>,
    photoContactsHonesty: MutableState<String?>,
    aboutContactsHonesty: MutableState<String?>,
    photoDismissHint: MutableState<String?>,
    aboutDismissHint: MutableState<String?>,
    photoLoadBusyHint: MutableState<String?>,
    aboutLoadBusyHint: MutableState<String?>,
    photoEnforceHonesty: MutableState<String?>,
    aboutEnforceHonesty: MutableState<String?>,
    photoSuccessHonesty: MutableState<String?>,
    aboutSuccessHonesty: MutableState<String?>,
    photoErrorHint: MutableState<String?>,
    aboutErrorHint: MutableState<String?>,
    key: String,
    value: String,
) {
    picker.value = null
    if (key == "last_seen" && value == "contacts_except") {
        if (chat == null) return
        lastSeenExceptBaseline.value = lastSeenExceptSelected.value
        lastSeenExceptOpen.value = true
        return
    }
    if (key == "last_seen") pendingLastSeenAudience.value = value
    val target = when (key) {
        "last_seen" -> lastSeen
        "photo" -> photo
        "about" -> about
        "groups" -> groups
        else -> status
    }
    val repo = chat ?: run {
        target.value = value
        storeAudience(prefs, key, value)
        if (key == "last_seen") pendingLastSeenAudience.value = null
        return
    }
    scope.launch {
        privacyBusy.value = true
        privacyAudienceBusyKey.value = key
        privacyErrorScope.value = key
        runCatching {
            when (key) {
                "last_seen" -> repo.updatePrivacy(lastSeenAudience = value)
                "photo" -> repo.updatePrivacy(profilePhotoAudience = value)
                "about" -> repo.updatePrivacy(aboutAudience = value)
                else -> repo.updatePrivacy(groupsAudience = value)
            }
        }.onSuccess { dto ->
            target.value = value
            storeAudience(prefs, key, value)
            if (key == "last_seen") {
                pendingLastSeenAudience.value = null
                dto?.lastSeenHint?.let { lastSeenHint.value = it }
                dto?.lastSeenMetaHonesty?.let { lastSeenMetaHonesty.value = it }
            }
            privacyError.value = null
            privacyErrorScope.value = null
        }.onFailure { e ->
            val hint = when (key) {
                "last_seen" -> lastSeenErrorHint.value
                "photo" -> photoErrorHint.value
                "about" -> aboutErrorHint.value
                else -> null
            }
            privacyError.value = listOfNotNull(
                ApiError.message(e),
                hint ?: "Could not save this privacy setting. Check connection and Retry or Dismiss.",
            ).joinToString(" · ")
            privacyErrorScope.value = key
        }
        privacyBusy.value = false
        privacyAudienceBusyKey.value = null
    }
}

private fun storeAudience(prefs: SettingsPrefs, key: String, value: String) {
    when (key) {
        "last_seen" -> prefs.lastSeenAudience = value
        "photo" -> prefs.profilePhotoAudience = value
        "about" -> prefs.aboutAudience = value
        "groups" -> prefs.groupsAudience = value
    }
}

internal fun setPrivacyError(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setPrivacyErrorScope(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setPendingAppearOffline(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
internal fun statusExceptSelected(s: MutableState<Set<Long>>): Set<Long> = s.value
internal fun setStatusExceptSelected(s: MutableState<Set<Long>>, value: Set<Long>) { s.value = value }
internal fun setStatusExceptOpen(s: MutableState<Boolean>, value: Boolean) { s.value = value }
internal fun lastSeenExceptSelected(s: MutableState<Set<Long>>): Set<Long> = s.value
internal fun setLastSeenExceptSelected(s: MutableState<Set<Long>>, value: Set<Long>) { s.value = value }
