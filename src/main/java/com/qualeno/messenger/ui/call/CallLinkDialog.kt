package com.qualeno.messenger.ui.call

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Top-level helpers of the call link dialog: reads and writes of the dialog's observable state,
// and the actions that refresh the user's links, share or copy a link, and create a new one.
private var MutableState<Int>.tabValue: Int
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<String>.mediaModeValue: String
    get() = value

private val MutableState<String>.kindValue: String
    get() = value

private val MutableState<String>.linkInputValue: String
    get() = value

private var MutableState<Boolean>.isBusy: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<CallLinksHonesty.Phase>.busyPhaseValue: CallLinksHonesty.Phase
    get() = value

private val MutableState<String?>.errorValue: String?
    get() = value

private val MutableState<String?>.infoValue: String?
    get() = value

private val MutableState<CallLinkDto?>.createdValue: CallLinkDto?
    get() = value

private val MutableState<CallLinkDto?>.selectedLinkValue: CallLinkDto?
    get() = value

private val MutableState<List<CallLinkDto>>.myLinksValue: List<CallLinkDto>
    get() = value

private var MutableState<Boolean>.mineLoaded: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isSaving: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<String>.lastRetryValue: String
    get() = value

private fun dismissLinksHonesty(establishError: MutableState<String?>) {
    setError(establishError, null)
}

@Suppress("FunctionName")
internal fun refreshMine(
    scope: CoroutineScope,
    lastRetry: MutableState<String>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    repo: CallRepository,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    showBusy: Boolean = false,
) {
    // Records which action a retry should repeat.
    setLastRetry(lastRetry, "mine")
    scope.launch {
        if (showBusy) setBusyPhase(busyPhase, CallLinksHonesty.Phase.LOAD_MINE)
        runCatching { repo.myCallLinks() }
            .onSuccess { list ->
                setMyLinks(myLinks, list)
                mineLoaded.mineLoaded = true
            }
            .onFailure {
                // Marked loaded even on failure, so the list does not stay in a pending state
                // after an error.
                mineLoaded.mineLoaded = true
                // The error is shown only while tab 2 is selected; on other tabs a failed refresh
                // stays silent.
                if (tab.tabValue == 2) {
                    setError(error, CallLinksHonesty.humanize(it))
                }
            }
        // Clear the phase only if it is still LOAD_MINE and no create is running, so a refresh
        // that finishes late cannot wipe a CREATE phase set in the meantime.
        if (showBusy && busyPhase.busyPhaseValue == CallLinksHonesty.Phase.LOAD_MINE && !busy.isBusy) {
            setBusyPhase(busyPhase, CallLinksHonesty.Phase.IDLE)
        }
    }
}

private fun Context.shareUrl(url: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "QualeNo call link")
        putExtra(
            Intent.EXTRA_TEXT,
            "Join my QualeNo call:\n$url\n\nOpen the link while signed in to ring me.",
        )
    }
    startActivity(Intent.createChooser(send, "Share call link"))
}

private fun Context.copyUrl(url: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("call link", url))
    Toast.makeText(this, "Link copied", Toast.LENGTH_SHORT).show()
}

@Suppress("FunctionName")
internal fun doCreate(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    lastRetry: MutableState<String>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    info: MutableState<String?>,
    repo: CallRepository,
    mediaMode: MutableState<String>,
    kind: MutableState<String>,
    created: MutableState<CallLinkDto?>,
    context: Context,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
) {
    // Only one create at a time; busy stays true until the launched coroutine finishes, whatever
    // its outcome.
    if (busy.isBusy) {
        setError(error, "Still creating call link…")
        return
    }
    setLastRetry(lastRetry, "create")
    busy.isBusy = true
    // Old error and info are cleared so they do not show beside the new attempt's result.
    setBusyPhase(busyPhase, CallLinksHonesty.Phase.CREATE)
    setError(error, null)
    setInfo(info, null)
    scope.launch {
        runCatching { repo.createCallLink(mediaMode.mediaModeValue, kind = kind.kindValue) }
            .onSuccess { dto ->
                setCreated(created, dto)
                // Treated as empty only when both url and token are blank; a null dto counts as
                // empty too.
                if (dto?.url.isNullOrBlank() && dto?.token.isNullOrBlank()) {
                    setError(error, "Link created but URL is empty — try again.")
                    setInfo(info, null)
                } else {
                    setInfo(info, "Link created — share it so others can ring you.")
                    // The share sheet opens only when a url is present; a token without a url
                    // still counts as created.
                    dto?.url?.let { context.shareUrl(it) }
                }
                // Refresh the user's links without the busy indicator.
                refreshMine(
                    scope,
                    lastRetry,
                    busyPhase,
                    repo,
                    myLinks,
                    mineLoaded,
                    tab,
                    error,
                    busy,
                )
            }
            .onFailure { setError(error, CallLinksHonesty.humanize(it)) }
        // Reached after both success and failure, because runCatching keeps the exception inside
        // the chain.
        busy.isBusy = false
        setBusyPhase(busyPhase, CallLinksHonesty.Phase.IDLE)
    }
}
