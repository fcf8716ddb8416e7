/*
 * Builds the lazy-list rows for the account security screen: one class draws a signed-in session
 * with a revoke button, the other draws a security history entry with a dismiss button. Each keeps
 * a fixed snapshot of its list, read by index, plus MutableState holders owned by the caller.
 * Because busyId, dismissBusyId and loading are read during composition, every visible button
 * re-enables or relabels when they change. Clicks hand those same holders to RevokeSessionAction
 * or DismissClickAction, which run on the given scope.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecurityHistoryItemDto
import com.qualeno.messenger.data.api.SecuritySessionDto

import kotlinx.coroutines.CoroutineScope

// One signed-in session row: title, status line and an optional revoke button.
internal class SecurityHistoryItemContent(
    private val items: List<SecuritySessionDto>,
    private val busyId: MutableState<Long?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val error: MutableState<String?>,
    private val itemsState: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val emptyHint: MutableState<String?>,
    private val pushHonesty: MutableState<String?>,
    private val dismissHint: MutableState<String?>,
    private val errorHint: MutableState<String?>,
    private val loadBusyHint: MutableState<String?>,
    private val dismissBusyHint: MutableState<String?>,
    private val safetyCenterHint: MutableState<String?>,
    private val metaHonesty: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val dismissErrorHint: MutableState<String?>,
    private val dismissRetryHint: MutableState<String?>,
    private val errorDismissHint: MutableState<String?>,
    private val syncSuccessHonesty: MutableState<String?>,
    private val metaEnforceHonesty: MutableState<String?>,
    private val sessions: MutableState<List<SecuritySessionDto>>,
    private val sessionsEmptyHint: MutableState<String?>,
    private val sessionsHint: MutableState<String?>,
    private val revokeHint: MutableState<String?>,
) {
  @Composable
  fun invoke(itemScope: LazyItemScope, index: Int) {
    // index must be inside the list given at construction; an out-of-range index throws rather
    // than drawing an empty row.
    val dto: SecuritySessionDto = items[index]
    // label is used even when blank; only name gets the blank check, so a null label with name "
    // " or null shows "Session".
    val label: String = dto.label
      ?: dto.name?.ifBlank { "Session" }
      ?: "Session"
    val sub = buildString {
      // A server statusLabel wins; otherwise isCurrent == true gives "This device", and false or
      // null gives "Signed-in session".
      append(dto.statusLabel ?: if (dto.isCurrent == true) "This device" else "Signed-in session")
      // The first non-null of the four sources is taken, so with lastActiveLabel null and
      // lastActiveRelative "5m ago" the line reads "This device · Last active 5m ago".
      val lastActive = listOfNotNull(dto.lastActiveLabel, dto.lastActiveRelative?.let { "Last active $it" }, dto.lastUsedAt, dto.createdAt).firstOrNull()
      // A blank winner adds nothing, not even the separator, and later sources are not tried.
      if (!lastActive.isNullOrBlank()) {
        append(" · ")
        append(lastActive)
      }
    }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      Column(modifier = Modifier.weight(1F)) {
        Text(label, style = MaterialTheme.typography.titleSmall)
        Text(sub, style = MaterialTheme.typography.labelSmall)
      }
      // Strict check: canRevoke null or false hides the button, unlike the history row, where only
      // false hides dismiss.
      if (dto.canRevoke == true && dto.id != null) {
        // Any revoke in flight (busyId set for any row) or a list load disables every revoke
        // button, so at most one revoke runs at a time.
        val revokeDisabled = busyId.value != null || loading.value
        TextButton(
          onClick = RevokeSessionAction(
              dto, scope, busyId, auth, loading, error, itemsState, historyEmpty, emptyHint, pushHonesty,
              dismissHint, errorHint, loadBusyHint, dismissBusyHint, safetyCenterHint, metaHonesty, retryHint,
              dismissErrorHint, dismissRetryHint, errorDismissHint, syncSuccessHonesty, metaEnforceHonesty,
              sessions, sessionsEmptyHint, sessionsHint, revokeHint,
          ),
          enabled = !revokeDisabled,
        ) { Text(if (busyId.value == dto.id) "Revoking…" else "Revoke") }
      }
    }
  }
}

/** Lazy list item content for one security history entry, with an optional dismiss button. */
internal class HistoryItem(
    private val items: List<SecurityHistoryItemDto>,
    private val dismissBusyId: MutableState<Long?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val itemsState: MutableState<List<SecurityHistoryItemDto>>,
    private val historyEmpty: MutableState<Boolean>,
    private val dismissRetryHint: MutableState<String?>,
    private val dismissErrorHint: MutableState<String?>,
    private val retryHint: MutableState<String?>,
    private val error: MutableState<String?>,
    private val dismissBusyHint: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val dto = items[index]
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Fallback title when title is null, for example event "login", channel "email",
                // purpose null gives "login · email"; a purpose appends " · purpose".
                val line =
                    dto.title
                        ?: ((dto.event ?: "") + " · " + (dto.channel ?: "") + (dto.purpose?.let { " · $it" } ?: ""))
                Text(line, style = MaterialTheme.typography.titleSmall)
                dto.subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Email is shown only when it has non-blank text.
                if (!dto.email.isNullOrBlank()) {
                    Text(dto.email ?: "", style = MaterialTheme.typography.bodySmall)
                }
                Text(dto.createdAt ?: "", style = MaterialTheme.typography.labelSmall)
                dto.ipAddress?.let { Text("IP: $it", style = MaterialTheme.typography.labelSmall) }
                Spacer(Modifier.height(4.dp))
            }
            // Opposite default to sessions: canDismiss null counts as dismissable, only an
            // explicit false hides it, and an id is still required.
            val canDismiss = dto.canDismiss != false && dto.id != null
            if (canDismiss) {
                TextButton(
                    onClick = {
                        DismissClickAction(
                            row = dto,
                            scope = scope,
                            dismissBusyId = dismissBusyId,
                            auth = auth,
                            items = itemsState,
                            historyEmpty = historyEmpty,
                            dismissRetryHint = dismissRetryHint,
                            dismissErrorHint = dismissErrorHint,
                            retryHint = retryHint,
                            error = error,
                        ).invoke()
                    },
                    enabled = dismissBusyId.value == null && !loading.value,
                ) {
                    // The label is drawn in the button's RowScope; its text depends on
                    // dismissBusyId for this row.
                    DismissButtonLabel(dto, dismissBusyId, dismissBusyHint).invoke(this)
                }
            }
        }
    }
}
