/*
 * Keeps six composable lambdas in one object so each is built once and reused. All six bodies are
 * empty, so calling any of them draws nothing.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Composable singletons for [HumsaferScreen].
 */
object HumsaferScreenLambdas {

    /**
     * Each instance is created once with its own integer key, and the cast fixes its type as a
     * no-argument composable returning Unit.
     */
    internal val lambda_1 = composableLambdaInstance(
        -848785898,
        false
    ) @Composable {
    } as @Composable () -> Unit

    internal val lambda_2 = composableLambdaInstance(
        -825881099,
        false
    ) @Composable {
    } as @Composable () -> Unit

    internal val lambda_3 = composableLambdaInstance(
        394478930,
        false
    ) @Composable {
    } as @Composable () -> Unit

    internal val lambda_4 = composableLambdaInstance(
        -998114935,
        false
    ) @Composable {
    } as @Composable () -> Unit

    internal val lambda_5 = composableLambdaInstance(
        -1556098998,
        false
    ) @Composable {
    } as @Composable () -> Unit

    /**
     * Last of the six; like the others, any slot filled with it stays blank.
     */
    internal val lambda_6 = composableLambdaInstance(
        -2114083061,
        false
    ) @Composable {
    } as @Composable () -> Unit
}
