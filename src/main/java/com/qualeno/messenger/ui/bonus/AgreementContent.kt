/*
 * Renders the agreement section of the performance-bonus screen, which shows the version label and
 * the agreement text, then either a signing form or a signed notice. All values come from
 * MutableState holders that the caller owns, so the section recomposes when any holder it reads
 * changes. hasSignature chooses the branch. The sign button passes every holder, along with the
 * repository and the scope, to signAgreement.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.PerformanceBonusRepository
import com.qualeno.messenger.data.api.PbAllocationDto
import com.qualeno.messenger.data.api.PbEligibleUnitDto
import com.qualeno.messenger.data.api.PbOverviewDto
import com.qualeno.messenger.data.api.PbRefundDto
import com.qualeno.messenger.data.api.PbWithdrawalDto
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.CoroutineScope

/**
 * The class holds no state of its own. Each field is a holder shared with the rest of the screen,
 * so writes made here, such as to legalName, are seen by every other reader of that holder.
 */
internal class AgreementContent(
  private val agreementVersion: MutableState<String>,
  private val agreementBody: MutableState<String>,
  private val hasSignature: MutableState<Boolean>,
  private val legalName: MutableState<String>,
  private val busy: MutableState<Boolean>,
  private val scope: CoroutineScope,
  private val error: MutableState<String?>,
  private val repo: PerformanceBonusRepository,
  private val info: MutableState<String?>,
  private val overview: MutableState<PbOverviewDto?>,
  private val loading: MutableState<Boolean>,
  private val refreshing: MutableState<Boolean>,
  private val contribution: MutableState<String>,
  private val secondaryLoading: MutableState<Boolean>,
  private val agreementTitle: MutableState<String>,
  private val allocations: MutableState<List<PbAllocationDto>>,
  private val allocationsHint: MutableState<String?>,
  private val withdrawals: MutableState<List<PbWithdrawalDto>>,
  private val refunds: MutableState<List<PbRefundDto>>,
  private val eligibleUnits: MutableState<List<PbEligibleUnitDto>>,
  private val refundUnitUuid: MutableState<String>,
  private val refundKind: MutableState<String>
) {
  /**
   * Reading .value inside this composable subscribes it, so a change to hasSignature, busy or
   * legalName recomposes the section.
   */
  @Composable
  operator fun invoke() {
    val ver = agreementVersion.value
    // A blank version shows a dash placeholder; for example, "3" renders as "Version 3".
    Text(if (ver.isNotBlank()) "Version $ver" else "Version \u2014",
              style = MaterialTheme.typography.labelMedium,
              color = GlColors.OnSurfaceVariant)
    Spacer(Modifier.height(8.dp))
    val body = agreementBody.value
    // The fallback text replaces a blank body before markdown stripping. Text longer than 24 lines
    // is cut off.
    Text(stripMarkdownLite(body.ifBlank { "Agreement text unavailable — tap Retry above." }),
              style = MaterialTheme.typography.bodySmall,
              color = GlColors.OnSurface,
              maxLines = 24)
    // Until hasSignature becomes true, the name field and the sign button are shown. After that,
    // only the signed notice is shown.
    if (!hasSignature.value) {
        Spacer(Modifier.height(12.dp))
        // Each keystroke goes straight into legalName, and the button's enabled check reads it on
        // the next recomposition.
        OutlinedTextField(value = legalName.value,
                        onValueChange = { legalName.value = it },
                        label = { Text("Type your full legal name to sign") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true)
        // The button is enabled only when busy is false and the trimmed name is long enough. For
        // example, "Al" enables it, but " A " trims to "A" and stays disabled. The button's label
        // comes from SignButtonLabel(busy).
        Spacer(Modifier.height(8.dp))
        // Signing needs at least two non-blank characters of the legal name
        Button(onClick = { signAgreement(scope, busy, error, repo, legalName, info, hasSignature, overview, loading, refreshing, agreementVersion, contribution, secondaryLoading, agreementBody, agreementTitle, allocations, allocationsHint, withdrawals, refunds, eligibleUnits, refundUnitUuid, refundKind) }, modifier = Modifier.fillMaxWidth(), enabled = (!busy.value && legalName.value.trim().length >= 2), content = { with(SignButtonLabel(busy)) { Label() } })
    } else {
        Text("Already signed", color = GlColors.Success, fontWeight = FontWeight.SemiBold)
    }
  }
}
