/*
 * Click handler for the math quick tools. It opens the math subject when one was found. Otherwise
 * it launches a coroutine in the given scope that shows an unavailable message in the snackbar.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.material3.SnackbarHostState
import com.qualeno.messenger.data.api.EducationAiSubjectDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MathPracticeAction(
    val math: EducationAiSubjectDto?,
    val onOpenSubject: (EducationAiSubjectDto) -> Unit,
    val scope: CoroutineScope,
    val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        if (math != null) {
            onOpenSubject(math)
        } else {
            // showSnackbar is a suspend call, so it has to run in a launched coroutine rather than
            // directly in the click callback.
            scope.launch(block = MathUnavailableMessage(snackbar))
        }
    }
}

/** The snackbar shown when the subjects hold no available math tutor. */
private fun MathUnavailableMessage(snackbar: SnackbarHostState): suspend CoroutineScope.() -> Unit = {
    snackbar.showSnackbar("Math AI Tutor is unavailable")
}
