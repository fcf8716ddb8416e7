/*
 * Renders a subscription summary in a padded column: a bold plan-and-tier line, a smaller
 * period-end line and a cancel button. Both text lines are read from the shared status state on
 * each composition. The button gets a CancelMembershipAction built from the same scope, API client
 * and state holders this class was given.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.LeadVerifyPlanDto
import com.qualeno.messenger.data.api.LeadVerifyStatusResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/** Subscription summary card with a cancel button. */
internal class StatusCardContent(
    private val status: MutableState<LeadVerifyStatusResponse?>,
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val plans: MutableState<List<LeadVerifyPlanDto>?>,
) {

    /**
     * Declared as a ColumnScope extension operator, so it can only be called inside a Column's
     * content lambda; it then nests its own column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // run only limits the scope of the local values to this text line.
            run {
                // The plan's name wins, then the subscription's planName, else "Member"; for
                // example, with no plan object and planName "Pro", the result is "Pro".
                val planName = readStatus(status)?.plan?.name
                    ?: readStatus(status)?.subscription?.planName
                    ?: "Member"
                // A missing tier becomes empty, so the line reads "Member · " with a trailing
                // separator.
                val tier = readStatus(status)?.subscription?.tier ?: ""
                Text(
                    text = "$planName · $tier",
                    fontWeight = FontWeight.SemiBold,
                )
            }
            run {
                // The period end is shown exactly as stored, with a dash when it is absent, giving
                // "Ends —".
                val periodEnd = readStatus(status)?.subscription?.currentPeriodEnd ?: "—"
                Text(
                    text = "Ends $periodEnd",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Separates the text lines from the button.
            Spacer(modifier = Modifier.height(8.dp))
            // A new action object is built on each recomposition, but it only captures references,
            // so every instance acts on the same state.
            OutlinedButton(
                onClick = CancelMembershipAction(
                    scope,
                    api,
                    info,
                    error,
                    loading,
                    status,
                    plans,
                ),
            ) {
                LeadVerifyScreenSingletons.lambda1()
            }
        }
    }
}
