/*
 * Builds a back-arrow icon button that calls onBack when tapped. The auto-mirrored arrow flips
 * direction in right-to-left layouts.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal fun storefrontBackButton(onBack: () -> Unit): @Composable () -> Unit = {
                        IconButton(onClick = onBack) {
                            // contentDescription gives screen readers a label for this icon-only
                            // button.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
