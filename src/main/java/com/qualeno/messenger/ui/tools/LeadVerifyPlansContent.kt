/*
 * Renders lead-verify plans as lazy-list items by acting as a function that receives a
 * LazyListScope, adding one card per plan read from plansState. Each card shows the plan's name,
 * price, tier and description, and a button that hands the plan to purchasePlan. All nine state
 * holders the class receives are passed along unchanged, so purchasePlan and the caller share the
 * same provider, info, error, loading, status and plan-list state. The button label comes from
 * planButtonLabel and reads providerState.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.LeadVerifyPlanDto
import com.qualeno.messenger.data.api.LeadVerifyStatusResponse
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy list content showing one card per lead-verify plan, each with a purchase button.
 */
internal class LeadVerifyPlansContent(
    private val plansState: MutableState<List<LeadVerifyPlanDto>>,
    private val scope: CoroutineScope,
    private val api: MessengerApi,
    private val context: Context,
    private val providerState: MutableState<String>,
    private val infoState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val statusState: MutableState<LeadVerifyStatusResponse?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The list is read once into plans, so the item count and the index lookups in key and
        // content all use the same list. planKey() must give a distinct value per plan, because a
        // lazy list rejects duplicate keys at runtime.
        plansState.value.let { plans ->
            lazyListScope.items(
                plans.size,
                key = { idx -> plans[idx].planKey() },
            ) { idx ->
                plans[idx].let { plan ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The title falls back to slug when name is null, and to an empty
                            // string when both are null.
                            Text(
                                text = plan.name ?: plan.slug.orEmpty(),
                                fontWeight =
                                    androidx.compose.ui.text.font.FontWeight
                                        .SemiBold,
                            )
                            // The doubled dollar sign produces a literal "$" before the price. A
                            // null price shows as 0, so priceUsd 12 with tier "pro" renders
                            // "$12/mo · pro".
                            Text(
                                "$${plan.priceUsd ?: 0}/mo · ${plan.tier.orEmpty()}",
                            )
                            // A null description renders as an empty line of text rather than
                            // being skipped.
                            Text(
                                text = plan.description.orEmpty(),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Spacer(Modifier.height(8.dp))
                            // The arguments are positional, so their order must match
                            // purchasePlan's parameter list.
                            Button(onClick = {
                                purchasePlan(
                                    plan,
                                    scope,
                                    api,
                                    context,
                                    providerState,
                                    infoState,
                                    errorState,
                                    loadingState,
                                    statusState,
                                    plansState,
                                )
                            }) {
                                // The label is derived from providerState, so it follows changes
                                // to the selected provider.
                                planButtonLabel(providerState)
                            }
                        }
                    }
                }
            }
        }
    }
}
