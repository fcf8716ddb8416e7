/*
 * Wraps a retry of unblocking one fixed row as a no-argument function object. At construction it
 * captures the row, the coroutine scope, the API and every screen state holder. On each call it
 * hands all of them unchanged to retryUnblock. Because the screen state is held as MutableState
 * references rather than copied values, retryUnblock works on the same holders the screen composes
 * from, so anything it writes shows up on screen. Coroutines that retryUnblock may start in the
 * passed scope live as long as that scope. Retrying a different row needs a new instance.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/**
 * Retries unblocking [row], passing the whole screen state on to [retryUnblock].
 */
internal class RetryUnblockAction(
    private val row: BlockedRow,
    private val scope: CoroutineScope,
    private val unblocking: MutableState<Boolean>,
    private val api: MessengerApi,
    private val metaHonesty: MutableState<String?>,
    private val unblockRetryHint: MutableState<String?>,
    private val unblockErrorHint: MutableState<String?>,
    private val dismissHint: MutableState<String?>,
    private val unblockDismissHint: MutableState<String?>,
    private val unblockSuccessHonesty: MutableState<String?>,
    private val syncHonesty: MutableState<String?>,
    private val metaEnforceHonesty: MutableState<String?>,
    private val syncSuccessHonesty: MutableState<String?>,
    private val unblockAppliedHonesty: MutableState<String?>,
    private val listSoftEmptyHonesty: MutableState<String?>,
    private val refreshPrivacyAppliedHonesty: MutableState<String?>,
    private val unblockNotAppliedHonesty: MutableState<String?>,
    private val pendingUnblock: MutableState<BlockedRow?>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val errorScope: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<BlockedRow>>,
    private val emptyHint: MutableState<String?>,
    private val unblockHint: MutableState<String?>,
    private val blockHonesty: MutableState<String?>,
    private val groupsHonesty: MutableState<String?>,
    private val busyHint: MutableState<String?>,
    private val unblockBusyHint: MutableState<String?>,
    private val refreshHint: MutableState<String?>,
    private val errorHint: MutableState<String?>,
    private val callsHonesty: MutableState<String?>,
    private val searchEmptyHint: MutableState<String?>,
    private val notNotifiedHonesty: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val listBusyHint: MutableState<String?>,
    private val emptySearchHonesty: MutableState<String?>,
    private val blockSuccessHonesty: MutableState<String?>,
    private val loadBusyHint: MutableState<String?>,
    private val blockDismissHint: MutableState<String?>,
) : () -> Unit {
    // This method reads and writes no state itself and keeps no record of earlier calls. Every
    // invocation forwards the same captured arguments again, so calling it twice calls
    // retryUnblock twice with identical inputs. Any busy check against unblocking or loading
    // happens inside retryUnblock, not here.
    override fun invoke() {
        // Arguments are matched by name. If retryUnblock's parameters are reordered, none of the
        // many same-typed String? holders can be silently swapped. A new parameter there without a
        // default fails to compile here until it is passed.
        retryUnblock(
            row = row,
            scope = scope,
            unblocking = unblocking,
            api = api,
            metaHonesty = metaHonesty,
            unblockRetryHint = unblockRetryHint,
            unblockErrorHint = unblockErrorHint,
            dismissHint = dismissHint,
            unblockDismissHint = unblockDismissHint,
            unblockSuccessHonesty = unblockSuccessHonesty,
            syncHonesty = syncHonesty,
            metaEnforceHonesty = metaEnforceHonesty,
            syncSuccessHonesty = syncSuccessHonesty,
            unblockAppliedHonesty = unblockAppliedHonesty,
            listSoftEmptyHonesty = listSoftEmptyHonesty,
            refreshPrivacyAppliedHonesty = refreshPrivacyAppliedHonesty,
            unblockNotAppliedHonesty = unblockNotAppliedHonesty,
            pendingUnblock = pendingUnblock,
            info = info,
            error = error,
            errorScope = errorScope,
            loading = loading,
            rows = rows,
            emptyHint = emptyHint,
            unblockHint = unblockHint,
            blockHonesty = blockHonesty,
            groupsHonesty = groupsHonesty,
            busyHint = busyHint,
            unblockBusyHint = unblockBusyHint,
            refreshHint = refreshHint,
            errorHint = errorHint,
            callsHonesty = callsHonesty,
            searchEmptyHint = searchEmptyHint,
            notNotifiedHonesty = notNotifiedHonesty,
            retryHint = retryHint,
            listBusyHint = listBusyHint,
            emptySearchHonesty = emptySearchHonesty,
            blockSuccessHonesty = blockSuccessHonesty,
            loadBusyHint = loadBusyHint,
            blockDismissHint = blockDismissHint,
        )
    }
}
