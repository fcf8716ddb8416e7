/*
 * Titles the section "New recovery email" once a secondary address is verified, otherwise
 * "Recovery email".
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SecondaryVerifiedTitle(secondaryVerified: MutableState<Boolean>) {
    Text(if (isSecondaryVerified(secondaryVerified)) "New recovery email" else "Recovery email")
}
