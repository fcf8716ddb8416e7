/*
 * Shows a three-step first-run dialog that tells the user which city Market and Rooms use, asks
 * for an interest and a role, then saves both choices and opens one hub. A remembered step index
 * drives the title and body, and the confirm and dismiss buttons move it between 0 and 2. Interest
 * and role are seeded from SettingsPrefs and kept in local state until the final confirm writes
 * them back. Every exit path (outside tap, Skip or Start) sets day1GuideDone before calling
 * onDismiss.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.TokenStore

@Composable
fun Day1GuideDialog(
    prefs: SettingsPrefs,
    tokenStore: TokenStore,
    onDismiss: () -> Unit,
    onOpenServices: () -> Unit = {},
    onOpenMarket: () -> Unit,
    onOpenRooms: () -> Unit,
) {
    // Page index: 0 is location, 1 is interest, and any other value is the start page. Only 2 is
    // reachable there, because the buttons only step by one within 0..2. It survives recomposition
    // but resets if the dialog leaves composition.
    val step = remember { mutableIntStateOf(0) }
    // A blank or "services" interest falls back to market.
    val interest = remember {
        // The stored preference is read only when this state is first remembered, so later changes
        // to prefs while the dialog is open are not picked up here.
        mutableStateOf(
            prefs.day1Interest.takeIf { it.isNotBlank() && it != "services" } ?: "market"
        )
    }
    // A blank stored role starts as "browse". A stored value matching neither chip key leaves both
    // role chips unselected until one is tapped.
    val role = remember { mutableStateOf(prefs.day1Role.ifBlank { "browse" }) }
    // Not remembered, so it is re-read from tokenStore on each recomposition. A null or blank city
    // is shown as "your city".
    val city = tokenStore.city?.takeIf { it.isNotBlank() } ?: "your city"

    // An outside tap or back press marks the guide done, but it neither saves the picks nor opens
    // a hub.
    AlertDialog(
        onDismissRequest = {
            prefs.day1GuideDone = true
            onDismiss()
        },
        title = {
            Text(
                when (step.intValue) {
                    0 -> "Step 1 · Location"
                    1 -> "Step 2 · Interest"
                    else -> "Step 3 · Start"
                },
                fontWeight = FontWeight.SemiBold,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                when (step.intValue) {
                    0 -> {
                        Text(
                            "Market and Rooms use $city. You can change location anytime in those hubs.",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            "QualeNo local discovery — not Meta Marketplace location sharing.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    1 -> {
                        Text("What do you want first?", style = MaterialTheme.typography.bodyMedium)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Only these two keys can be chosen here. A seeded value such as "foo"
                            // shows neither chip selected and, if left untouched, still leads to
                            // Market at Start because it is not "rooms".
                            listOf("market" to "Market", "rooms" to "Rooms").forEach { (key, label) ->
                                FilterChip(
                                    selected = interest.value == key,
                                    onClick = { interest.value = key },
                                    label = { Text(label) },
                                )
                            }
                        }
                    }
                    else -> {
                        Text("How will you use QualeNo?", style = MaterialTheme.typography.bodyMedium)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            listOf("browse" to "Browse", "sell" to "Sell / offer").forEach { (key, label) ->
                                FilterChip(
                                    selected = role.value == key,
                                    onClick = { role.value = key },
                                    label = { Text(label) },
                                )
                            }
                        }
                        Text(
                            "Next tap opens your pick — under 30 seconds to first action.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (step.intValue < 2) {
                        // Advances 0→1→2. On step 2 the same button takes the else branch instead
                        // of going past 2.
                        step.intValue = step.intValue + 1
                    } else {
                        // Both picks and the done flag are written before onDismiss and
                        // navigation, so whatever those callbacks read already sees the saved
                        // choices.
                        prefs.day1Interest = interest.value
                        prefs.day1Role = role.value
                        prefs.day1GuideDone = true
                        onDismiss()
                        // Only "rooms" opens Rooms. Every other interest value, including an
                        // unchanged fallback, opens Market.
                        if (interest.value == "rooms") onOpenRooms() else onOpenMarket()
                    }
                },
            ) {
                // The label follows the same step < 2 test as the click handler, so "Start"
                // appears exactly when the click will finish the guide.
                Text(if (step.intValue < 2) "Next" else "Start")
            }
        },
        dismissButton = {
            if (step.intValue > 0) {
                // Back is offered only on steps 1 and 2, so the step can never drop below 0.
                OutlinedButton(onClick = { step.intValue = step.intValue - 1 }) {
                    Text("Back")
                }
            } else {
                // Skip appears only on the first step. It has the same effect as an outside
                // dismissal: done is set and nothing is saved or opened.
                TextButton(
                    onClick = {
                        prefs.day1GuideDone = true
                        onDismiss()
                    },
                ) {
                    Text("Skip")
                }
            }
        },
    )
}
