/*
 * Re-submits the saved value of one privacy setting, chosen by the key held in privacyErrorScope,
 * when an instance is invoked as a no-argument function. The many MutableState holders are shared
 * with the caller; this class only reads them through the small private read helpers at the end
 * and passes the holders on, along with the chosen value, to saveAudience, setReadReceiptsPrivacy,
 * PrivacyToggleSubmit or saveDefaultDisappearingTimer. Most branches prefer a pending value and
 * fall back to the committed one. Each value is read on the calling thread before any coroutine
 * starts in scope. The read-receipt, appear-offline and disappearing branches do nothing without a
 * ChatRepository, while the three audience branches call saveAudience directly even when chat is
 * null.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Re-applies the pending (or else current) value of the setting named by privacyErrorScope. */
internal class PrivacySettingsApplyAction(
    private val chat: ChatRepository?,
    private val privacyErrorScope: androidx.compose.runtime.MutableState<String?>,
    private val pendingLastSeenAudience: androidx.compose.runtime.MutableState<String?>,
    private val lastSeen: androidx.compose.runtime.MutableState<String>,
    private val scope: CoroutineScope,
    private val prefs: SettingsPrefs,
    private val picker: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenExceptSelected: androidx.compose.runtime.MutableState<Set<Long>>,
    private val lastSeenExceptBaseline: androidx.compose.runtime.MutableState<Set<Long>>,
    private val lastSeenExceptOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val privacyBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val privacyAudienceBusyKey: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenWsHonesty: androidx.compose.runtime.MutableState<String?>,
    private val onlineAudienceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenExceptEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenSaveBusyHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenMetaEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenPrivacyAppliedHonesty: androidx.compose.runtime.MutableState<String?>,
    private val lastSeenSyncSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
    private val privacyError: androidx.compose.runtime.MutableState<String?>,
    private val photo: androidx.compose.runtime.MutableState<String>,
    private val about: androidx.compose.runtime.MutableState<String>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val groups: androidx.compose.runtime.MutableState<String>,
    private val profilePhotoHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutHint: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutLinkHonesty: androidx.compose.runtime.MutableState<String?>,
    private val profilePhotoExceptHonesty: androidx.compose.runtime.MutableState<String?>,
    private val avatarBlankHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutBlankHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val photoSelfHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutSelfHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val photoSaveBusyHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutSaveBusyHint: androidx.compose.runtime.MutableState<String?>,
    private val photoNobodyHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutNobodyHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoContactsHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutContactsHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val photoLoadBusyHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutLoadBusyHint: androidx.compose.runtime.MutableState<String?>,
    private val photoEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
    private val aboutSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
    private val photoErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val aboutErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val pendingDefaultDisappear: androidx.compose.runtime.MutableState<Int?>,
    private val defaultDisappearBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val defaultDisappear: androidx.compose.runtime.MutableState<Int>,
    private val defaultDisappearHint: androidx.compose.runtime.MutableState<String?>,
    private val defaultDisappearGroupHint: androidx.compose.runtime.MutableState<String?>,
    private val defaultDisappearEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val disappearNewOnlyHonesty: androidx.compose.runtime.MutableState<String?>,
    private val disappearMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val disappearInstantWipeHonesty: androidx.compose.runtime.MutableState<String?>,
    private val defaultDisappearRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val defaultDisappearDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val disappearMetaEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val disappearTimerAppliedHonesty: androidx.compose.runtime.MutableState<String?>,
    private val disappearSyncSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
    private val defaultDisappearErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val pendingReadReceipts: androidx.compose.runtime.MutableState<Boolean?>,
    private val readReceipts: androidx.compose.runtime.MutableState<Boolean>,
    private val readReceiptsHistoryHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsEmptyHint: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsEnableHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsDisableHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsDeliveredHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsMutualHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsMetaEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsPrivacyAppliedHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsSyncSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
    private val readReceiptsErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val pendingAppearOffline: androidx.compose.runtime.MutableState<Boolean?>,
    private val hideOnline: androidx.compose.runtime.MutableState<Boolean>,
    private val appearOfflineHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineEnableHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineDisableHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineErrorHint: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineRetryHint: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineDismissHint: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineMetaHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineMetaEnforceHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflinePrivacyAppliedHonesty: androidx.compose.runtime.MutableState<String?>,
    private val appearOfflineSyncSuccessHonesty: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    // Because the class implements the function type () -> Unit, an instance can be passed
    // wherever a no-argument callback is expected and called as action(). No value is cached
    // between calls: each invocation reads the holders again, so two calls made after the state
    // changes can submit different values.
    override fun invoke() {
        // The key is read once into a local before the when, so the branch is chosen from a single
        // snapshot. A null key, or any string other than the six listed below, matches no branch,
        // and the call then returns without reading or submitting anything.
        val errorScope = readPrivacyErrorScope(privacyErrorScope)
        when (errorScope) {
            "last_seen" -> {
                // The pending audience wins whenever it is non-null; only a null pending value
                // falls back to the committed lastSeen. For example, with pendingLastSeenAudience
                // null, v is whatever lastSeen holds right now.
                val v = readPendingLastSeenAudience(pendingLastSeenAudience) ?: readLastSeen(lastSeen)
                // saveAudience is called synchronously here, not inside scope.launch, and chat is
                // passed as it stands, possibly null. Arguments bind by position, and most of them
                // share the type MutableState<String?>. Swapping two of them would still compile
                // but would wire the wrong holder, so this list must follow saveAudience's
                // parameter order exactly. The same list appears in the photo and about branches.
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
                    "last_seen",
                    v,
                )
            }
            "photo" -> {
                // Unlike last_seen, this branch has no pending holder to check: the committed
                // photo value is read at call time and submitted under the key "photo". Apart from
                // the key and the value, every argument is identical to the last_seen call, so a
                // change to saveAudience's signature has to be applied to all three audience
                // branches.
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
                    "photo",
                    readPhoto(photo),
                )
            }
            "about" -> {
                // Mirrors the photo branch with the key "about" and the current about value. There
                // is no pending-value step, so whatever about holds at invocation is what
                // saveAudience receives.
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
                    "about",
                    readAbout(about),
                )
            }
            "read_receipts" -> {
                // The elvis only tests for null, so a pending false is kept and is not replaced by
                // the committed value. For example, pendingReadReceipts = false and readReceipts =
                // true gives enable = false; only pendingReadReceipts = null yields enable = true
                // here.
                val enable = readPendingReadReceipts(pendingReadReceipts) ?: readReceiptsValue(readReceipts)
                // chat is a private val, so this null check smart-casts it to a non-null
                // ChatRepository inside the lambda below. When chat is null, nothing is launched
                // and no holder is touched by this branch.
                if (chat != null) {
                    // enable was computed before launch, so the coroutine submits the value seen
                    // at invocation even if pendingReadReceipts or readReceipts change before it
                    // runs. invoke itself returns right after scheduling and does not wait for the
                    // save.
                    scope.launch {
                        // Receives the busy flag, the error-scope holder, the pending and
                        // committed read-receipt holders and the read-receipt hint and message
                        // holders, plus privacyError. The argument order is positional, like the
                        // saveAudience calls, so the many String? holders must stay aligned with
                        // setReadReceiptsPrivacy's parameters.
                        setReadReceiptsPrivacy(
                            privacyBusy,
                            privacyErrorScope,
                            chat,
                            enable,
                            prefs,
                            readReceipts,
                            pendingReadReceipts,
                            readReceiptsHint,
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
                            privacyError,
                            readReceiptsErrorHint,
                        )
                    }
                }
            }
            "appear_offline" -> {
                // The pending value is read into its own local first so that the fallback on the
                // next line is applied to the same snapshot.
                val pending = readPendingAppearOffline(pendingAppearOffline)
                // Same null-only fallback as read receipts: a pending false means appear offline
                // is off and is submitted as false. If pending is null, the committed hideOnline
                // is used instead, for example true when the user currently hides online status.
                val ho = pending ?: readHideOnline(hideOnline)
                // Without a ChatRepository the toggle is not resubmitted and invoke returns with
                // the state unchanged.
                if (chat != null) {
                    // ho is captured by value before launch, so later edits to
                    // pendingAppearOffline or hideOnline do not change what this coroutine sends.
                    scope.launch {
                        // A PrivacyToggleSubmit is built inside the coroutine and submit() is
                        // called on it right away. Besides the appear-offline holders, it also
                        // receives lastSeenHint and lastSeenMetaHonesty, so the last-seen hint
                        // holders are handed over for this setting too. The constructor arguments
                        // are positional and must match its declaration order.
                        PrivacyToggleSubmit(
                            privacyBusy,
                            privacyAudienceBusyKey,
                            privacyErrorScope,
                            chat,
                            ho,
                            prefs,
                            hideOnline,
                            pendingAppearOffline,
                            lastSeenHint,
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
                            lastSeenMetaHonesty,
                            privacyError,
                        ).submit()
                    }
                }
            }
            "disappearing" -> {
                // Here, unlike the other branches, there is no fallback: with no pending timer,
                // return exits invoke and the committed defaultDisappear is not resubmitted. Any
                // non-null value goes ahead, including 0; for example, pendingDefaultDisappear = 0
                // gives p = 0 and the save is launched.
                val p = readPendingDefaultDisappear(pendingDefaultDisappear) ?: return
                // Same guard as the other coroutine branches: a null repository means nothing is
                // launched, even though p was already read.
                if (chat != null) {
                    // p is an Int read before the coroutine starts, so the timer value submitted
                    // is fixed at invocation time.
                    scope.launch {
                        // Receives defaultDisappearBusy rather than the shared privacyBusy, along
                        // with both the pending and committed timer holders and the disappearing
                        // hint holders. The argument order is positional and must match
                        // saveDefaultDisappearingTimer.
                        saveDefaultDisappearingTimer(
                            defaultDisappearBusy,
                            privacyErrorScope,
                            chat,
                            p,
                            prefs,
                            defaultDisappear,
                            pendingDefaultDisappear,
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
                            privacyError,
                            defaultDisappearErrorHint,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Each helper returns the holder's value as it is at the moment of the call, with no default or
 * conversion applied. Keeping them private to this file means they are visible only to
 * PrivacySettingsApplyAction. Only invoke calls them.
 */
private fun readPrivacyErrorScope(s: androidx.compose.runtime.MutableState<String?>): String? = s.value
private fun readPendingLastSeenAudience(s: androidx.compose.runtime.MutableState<String?>): String? = s.value
/**
 * Non-null counterpart of the pending reader above; the last_seen branch calls it only when the
 * pending value is null.
 */
private fun readLastSeen(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readPhoto(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readAbout(s: androidx.compose.runtime.MutableState<String>): String = s.value
/**
 * Returns the nullable pending flag as is, so the caller can tell null (use the committed value)
 * apart from an explicit false.
 */
private fun readPendingReadReceipts(s: androidx.compose.runtime.MutableState<Boolean?>): Boolean? = s.value
private fun readReceiptsValue(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
/**
 * Like the read-receipt reader: null and false stay distinct, and invoke relies on that difference
 * to decide whether to fall back to hideOnline.
 */
private fun readPendingAppearOffline(s: androidx.compose.runtime.MutableState<Boolean?>): Boolean? = s.value
private fun readHideOnline(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
/**
 * A null result makes the disappearing branch return early. Any Int, zero included, is passed
 * through unchanged.
 */
private fun readPendingDefaultDisappear(s: androidx.compose.runtime.MutableState<Int?>): Int? = s.value
