/*
 * Decides what one confirm press does after an error on the blocked list, based on which operation
 * the stored error belongs to. invoke reads the error scope state. If the scope equals "unblock"
 * and a pending row is present, it forwards that row and its states to retryUnblock; in every
 * other case it forwards the states to refresh. The class keeps no values of its own. Each field
 * is a MutableState shared with the screen and with actions such as ClearErrorAction and
 * SetPendingUnblockAction, so the branch taken depends on what those wrote before the press.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/**
 * Takes state holders rather than their values, so one instance can be kept across presses and
 * still see the latest scope and pending row each time invoke runs. No holder is written here;
 * each is passed straight through. A new parameter has to be threaded into whichever of the three
 * calls below needs it.
 */
internal class UnblockConfirmAction(
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val rowsDelegate: MutableState<List<BlockedRow>>,
    private val loadingDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val errorScopeDelegate: MutableState<String?>,
    private val pendingUnblockDelegate: MutableState<BlockedRow?>,
    private val infoDelegate: MutableState<String?>,
    private val unblockingDelegate: MutableState<Boolean>,
    private val emptyHintDelegate: MutableState<String?>,
    private val unblockHintDelegate: MutableState<String?>,
    private val blockHonestyDelegate: MutableState<String?>,
    private val groupsHonestyDelegate: MutableState<String?>,
    private val busyHintDelegate: MutableState<String?>,
    private val unblockBusyHintDelegate: MutableState<String?>,
    private val refreshHintDelegate: MutableState<String?>,
    private val errorHintDelegate: MutableState<String?>,
    private val callsHonestyDelegate: MutableState<String?>,
    private val searchEmptyHintDelegate: MutableState<String?>,
    private val notNotifiedHonestyDelegate: MutableState<String?>,
    private val metaHonestyDelegate: MutableState<String?>,
    private val retryHintDelegate: MutableState<String?>,
    private val unblockErrorHintDelegate: MutableState<String?>,
    private val listBusyHintDelegate: MutableState<String?>,
    private val unblockRetryHintDelegate: MutableState<String?>,
    private val emptySearchHonestyDelegate: MutableState<String?>,
    private val dismissHintDelegate: MutableState<String?>,
    private val unblockDismissHintDelegate: MutableState<String?>,
    private val blockSuccessHonestyDelegate: MutableState<String?>,
    private val unblockSuccessHonestyDelegate: MutableState<String?>,
    private val loadBusyHintDelegate: MutableState<String?>,
    private val syncHonestyDelegate: MutableState<String?>,
    private val blockDismissHintDelegate: MutableState<String?>,
    private val metaEnforceHonestyDelegate: MutableState<String?>,
    private val syncSuccessHonestyDelegate: MutableState<String?>,
    private val unblockAppliedHonestyDelegate: MutableState<String?>,
    private val listSoftEmptyHonestyDelegate: MutableState<String?>,
    private val refreshPrivacyAppliedHonestyDelegate: MutableState<String?>,
    private val unblockNotAppliedHonestyDelegate: MutableState<String?>,
) : () -> Unit {
    // Makes exactly one of three calls, chosen from two state reads, and returns when that call
    // returns. Nothing is written to any state in this method itself.
    override fun invoke() {
        // An unblock error retries the pending unblock; any other error reloads the list.
        if (errorScopeValue(
                errorScopeDelegate,
            ) == "unblock") {
            // Reading the state once into a local lets Kotlin smart-cast it to a non-null
            // BlockedRow for the call below. It also ensures that the row checked is the same row
            // passed on, even if the state is written again in between.
            val row = pendingUnblockValue(
                pendingUnblockDelegate,
            )
            // An unblock scope with no pending row leaves nothing to resend, so this path reloads
            // the list instead of doing nothing.
            if (row != null) {
                // Only this call receives the pending-row, info and unblocking states, along with
                // the row itself, so any handling of those belongs on this path. The arguments are
                // named, so their order here need not match the declaration of retryUnblock.
                retryUnblock(
                    scope = scope,
                    unblockingDelegate = unblockingDelegate,
                    api = api,
                    pendingUnblockDelegate =
                        pendingUnblockDelegate,
                    infoDelegate = infoDelegate,
                    errorDelegate = errorDelegate,
                    errorScopeDelegate = errorScopeDelegate,
                    loadingDelegate = loadingDelegate,
                    rowsDelegate = rowsDelegate,
                    blockHonestyDelegate = blockHonestyDelegate,
                    emptyHintDelegate = emptyHintDelegate,
                    unblockHintDelegate = unblockHintDelegate,
                    refreshHintDelegate = refreshHintDelegate,
                    unblockBusyHintDelegate = unblockBusyHintDelegate,
                    unblockErrorHintDelegate = unblockErrorHintDelegate,
                    searchEmptyHintDelegate = searchEmptyHintDelegate,
                    dismissHintDelegate = dismissHintDelegate,
                    loadBusyHintDelegate = loadBusyHintDelegate,
                    blockDismissHintDelegate = blockDismissHintDelegate,
                    metaEnforceHonestyDelegate = metaEnforceHonestyDelegate,
                    syncSuccessHonestyDelegate = syncSuccessHonestyDelegate,
                    groupsHonestyDelegate = groupsHonestyDelegate,
                    busyHintDelegate = busyHintDelegate,
                    errorHintDelegate = errorHintDelegate,
                    callsHonestyDelegate = callsHonestyDelegate,
                    notNotifiedHonestyDelegate = notNotifiedHonestyDelegate,
                    metaHonestyDelegate = metaHonestyDelegate,
                    retryHintDelegate = retryHintDelegate,
                    listBusyHintDelegate = listBusyHintDelegate,
                    unblockRetryHintDelegate = unblockRetryHintDelegate,
                    emptySearchHonestyDelegate = emptySearchHonestyDelegate,
                    unblockDismissHintDelegate = unblockDismissHintDelegate,
                    blockSuccessHonestyDelegate = blockSuccessHonestyDelegate,
                    unblockSuccessHonestyDelegate = unblockSuccessHonestyDelegate,
                    syncHonestyDelegate = syncHonestyDelegate,
                    unblockAppliedHonestyDelegate = unblockAppliedHonestyDelegate,
                    listSoftEmptyHonestyDelegate = listSoftEmptyHonestyDelegate,
                    refreshPrivacyAppliedHonestyDelegate = refreshPrivacyAppliedHonestyDelegate,
                    unblockNotAppliedHonestyDelegate = unblockNotAppliedHonestyDelegate,
                    row = row,
                )
            } else {
                // Uses the same argument list as the outer else call, so when refresh gains or
                // loses a parameter, both calls must change together. Unlike retryUnblock, refresh
                // is given no pending-row, info or unblocking state.
                refresh(
                    scope = scope,
                    loadingDelegate = loadingDelegate,
                    emptyHintDelegate = emptyHintDelegate,
                    unblockHintDelegate = unblockHintDelegate,
                    blockHonestyDelegate = blockHonestyDelegate,
                    unblockBusyHintDelegate = unblockBusyHintDelegate,
                    refreshHintDelegate = refreshHintDelegate,
                    unblockErrorHintDelegate = unblockErrorHintDelegate,
                    searchEmptyHintDelegate = searchEmptyHintDelegate,
                    metaHonestyDelegate = metaHonestyDelegate,
                    retryHintDelegate = retryHintDelegate,
                    unblockRetryHintDelegate = unblockRetryHintDelegate,
                    dismissHintDelegate = dismissHintDelegate,
                    unblockDismissHintDelegate = unblockDismissHintDelegate,
                    blockSuccessHonestyDelegate = blockSuccessHonestyDelegate,
                    unblockSuccessHonestyDelegate = unblockSuccessHonestyDelegate,
                    loadBusyHintDelegate = loadBusyHintDelegate,
                    syncHonestyDelegate = syncHonestyDelegate,
                    blockDismissHintDelegate = blockDismissHintDelegate,
                    metaEnforceHonestyDelegate = metaEnforceHonestyDelegate,
                    syncSuccessHonestyDelegate = syncSuccessHonestyDelegate,
                    unblockAppliedHonestyDelegate = unblockAppliedHonestyDelegate,
                    listSoftEmptyHonestyDelegate = listSoftEmptyHonestyDelegate,
                    refreshPrivacyAppliedHonestyDelegate = refreshPrivacyAppliedHonestyDelegate,
                    unblockNotAppliedHonestyDelegate = unblockNotAppliedHonestyDelegate,
                    api = api,
                    rowsDelegate = rowsDelegate,
                    busyHintDelegate = busyHintDelegate,
                    errorHintDelegate = errorHintDelegate,
                    callsHonestyDelegate = callsHonestyDelegate,
                    groupsHonestyDelegate = groupsHonestyDelegate,
                    notNotifiedHonestyDelegate = notNotifiedHonestyDelegate,
                    listBusyHintDelegate = listBusyHintDelegate,
                    emptySearchHonestyDelegate = emptySearchHonestyDelegate,
                    errorDelegate = errorDelegate,
                    errorScopeDelegate = errorScopeDelegate,
                )
            }
        } else {
            // Taken whenever the scope is anything but "unblock", including null. It reloads
            // through refresh with the same states as the inner fallback.
            refresh(
                scope = scope,
                loadingDelegate = loadingDelegate,
                emptyHintDelegate = emptyHintDelegate,
                unblockHintDelegate = unblockHintDelegate,
                blockHonestyDelegate = blockHonestyDelegate,
                unblockBusyHintDelegate = unblockBusyHintDelegate,
                refreshHintDelegate = refreshHintDelegate,
                unblockErrorHintDelegate = unblockErrorHintDelegate,
                searchEmptyHintDelegate = searchEmptyHintDelegate,
                metaHonestyDelegate = metaHonestyDelegate,
                retryHintDelegate = retryHintDelegate,
                unblockRetryHintDelegate = unblockRetryHintDelegate,
                dismissHintDelegate = dismissHintDelegate,
                unblockDismissHintDelegate = unblockDismissHintDelegate,
                blockSuccessHonestyDelegate = blockSuccessHonestyDelegate,
                unblockSuccessHonestyDelegate = unblockSuccessHonestyDelegate,
                loadBusyHintDelegate = loadBusyHintDelegate,
                syncHonestyDelegate = syncHonestyDelegate,
                blockDismissHintDelegate = blockDismissHintDelegate,
                metaEnforceHonestyDelegate = metaEnforceHonestyDelegate,
                syncSuccessHonestyDelegate = syncSuccessHonestyDelegate,
                unblockAppliedHonestyDelegate = unblockAppliedHonestyDelegate,
                listSoftEmptyHonestyDelegate = listSoftEmptyHonestyDelegate,
                refreshPrivacyAppliedHonestyDelegate = refreshPrivacyAppliedHonestyDelegate,
                unblockNotAppliedHonestyDelegate = unblockNotAppliedHonestyDelegate,
                api = api,
                rowsDelegate = rowsDelegate,
                busyHintDelegate = busyHintDelegate,
                errorHintDelegate = errorHintDelegate,
                callsHonestyDelegate = callsHonestyDelegate,
                groupsHonestyDelegate = groupsHonestyDelegate,
                notNotifiedHonestyDelegate = notNotifiedHonestyDelegate,
                listBusyHintDelegate = listBusyHintDelegate,
                emptySearchHonestyDelegate = emptySearchHonestyDelegate,
                errorDelegate = errorDelegate,
                errorScopeDelegate = errorScopeDelegate,
            )
        }
    }
}

/**
 * Returns the value current at the moment invoke calls it; nothing is cached between presses.
 */
private fun errorScopeValue(s: MutableState<String?>): String? = s.value
/**
 * Returns the pending row or null; a null result is what sends an unblock-scoped press to refresh.
 */
private fun pendingUnblockValue(s: MutableState<BlockedRow?>): BlockedRow? = s.value
