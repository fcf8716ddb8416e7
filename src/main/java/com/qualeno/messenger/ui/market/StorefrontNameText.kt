/*
 * Builds a composable that shows the storefront name on a single line, ending overflow with an
 * ellipsis.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Reading name.value inside the lambda makes the text recompose whenever the name state changes.
 */
internal fun storefrontNameText(name: MutableState<String>): @Composable () -> Unit = {
                        Text(
                            name.value,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
