package com.qualeno.messenger

import androidx.navigation.PopUpToBuilder

/** Makes the pop-up also remove the target destination itself. */
internal val LeaveCallToHomePopUpTo: (PopUpToBuilder) -> Unit = { popUpTo -> popUpTo.inclusive = true }
