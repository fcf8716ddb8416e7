package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Long storefront names are cut to a single line ending in an ellipsis.
 */
private val storefrontNameText: @Composable () -> Unit = {
                        Text(
                            name.value,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
