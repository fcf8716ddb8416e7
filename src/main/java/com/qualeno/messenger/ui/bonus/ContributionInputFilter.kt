package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

internal class ContributionInputFilter(private val contribution: MutableState<String>) : (String) -> Unit {
  // Keeps only digits and decimal points from the typed amount
  override operator fun invoke(it: String) {
    // Repeated dots survive: "1..5" stays as is, "$12.50" becomes "12.50".
    contribution.value = it.filter { ch ->
            ch.isDigit() || ch == '.'
          }
  }
}
