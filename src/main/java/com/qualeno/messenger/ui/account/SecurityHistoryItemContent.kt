package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.SecuritySessionDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One signed-in session row: title, status line and an optional revoke button.
private class SecurityHistoryItemContent(
    private val items: List<SecuritySessionDto>,
    private val busyId: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val error: MutableState<String?>,
    private val itemsState: MutableState<List<SecuritySessionDto>>,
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
  /**
   * Renders the row at index in items, so index must be within items' bounds.
   */
  @Composable
  fun invoke(itemScope: LazyItemScope, index: Int) {
    // Reads the constructor list items; the success branch writes the new list to itemsState,
    // which is a separate holder.
    val dto: SecuritySessionDto = items[index]
    // A non-null label is used even when blank; a null or blank name falls back to "Session".
    val label: String = dto.label
      ?: dto.name?.ifBlank { "Session" }
      ?: "Session"
    val sub = buildString {
      append(dto.statusLabel ?: if (dto.isCurrent == true) "This device" else "Signed-in session")
      // Only the first non-null candidate is used, so a blank lastActiveLabel hides later ones:
      // with "" there and createdAt set, no suffix is shown.
      val lastActive = listOfNotNull(dto.lastActiveLabel, dto.lastActiveRelative?.let { "Last active $it" }, dto.lastUsedAt, dto.createdAt).firstOrNull()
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
      // A null canRevoke counts as false, and the id is needed for the revoke call.
      if (dto.canRevoke == true && dto.id != null) {
        // Any revoke in progress or any load disables every row's button, so only one revoke runs
        // at a time.
        val revokeDisabled = busyId.value != null || loading.value
        TextButton(
          onClick = {
              scope.launch {
                  // Set before the request so all rows disable and this row shows "Revoking…".
                  busyId.value = dto.id
                  // The server message wins; otherwise Unauthorized and Forbidden get fixed text
                  // and any other code sets error to null.
                  auth.revokeSecuritySession(dto.id) { code, msg ->
                      error.value = msg ?: when (code) {
                          SessionHttp.Unauthorized -> "Sign in to continue."
                          SessionHttp.Forbidden -> "Active membership required."
                          else -> null
                      }
                  }.fold(
                      onSuccess = { result ->
                          itemsState.value = result.items
                          historyEmpty.value = result.items.isEmpty()
                          emptyHint.value = result.emptyHint
                          pushHonesty.value = result.pushHonestyLabel
                          dismissHint.value = result.dismissHint
                          errorHint.value = result.errorHint
                          loadBusyHint.value = result.loadBusyHint
                          dismissBusyHint.value = result.dismissBusyHint
                          safetyCenterHint.value = result.safetyCenterHint
                          metaHonesty.value = result.metadataHonestyLabel
                          retryHint.value = result.retryHint
                          dismissErrorHint.value = result.dismissErrorHint
                          dismissRetryHint.value = result.dismissRetryHint
                          errorDismissHint.value = result.errorDismissHint
                          syncSuccessHonesty.value = result.syncSuccessHonestyHint
                          metaEnforceHonesty.value = result.metadataEnforceHonesty
                          itemsState.value.firstOrNull { it.isCurrent == true }?.let { cur -> sessions.value = listOf(cur) }
                          sessionsEmptyHint.value = result.sessionsHistoryContextHint
                          sessionsHint.value = result.sessionsBroaderHistoryHint
                          revokeHint.value = result.revokeGuidanceHint
                      },
                      onFailure = { e -> error.value = e.message ?: "Could not revoke." },
                  )
                  // Reached after either fold branch, which re-enables every revoke button.
                  busyId.value = null
              }
          },
          enabled = !revokeDisabled,
        ) { Text(if (busyId.value == dto.id) "Revoking…" else "Revoke") }
      }
    }
  }
}
