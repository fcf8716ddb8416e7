package com.qualeno.messenger.ui.call

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singletons das lambdas composable usadas pelo chrome da tela de chamada.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$WaCallChromeKt` {
    /**
     * Each integer is the group key the Compose runtime uses to identify this lambda, so every
     * singleton here keeps a distinct one.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2058993612, false, `ComposableSingletons$WaCallChromeKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * Held in the object, each lambda is built once and reused by every composition.
     */
    internal var lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-410854041, false, `ComposableSingletons$WaCallChromeKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    internal var lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1155063010, false, `ComposableSingletons$WaCallChromeKt$3`.INSTANCE) as Function2<Composer, Int, Unit>
}
