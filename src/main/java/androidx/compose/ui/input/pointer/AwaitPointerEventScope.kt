package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

import kotlin.coroutines.RestrictsSuspension

/**
 * Receiver scope for code that awaits pointer events.
 */
@RestrictsSuspension
interface AwaitPointerEventScope : Density {
    /**
     * Suspends until the next pointer event arrives and returns it.
     *
     * @param pass The [PointerEventPass] in which the event should be observed. Defaults to
     * [PointerEventPass.Main].
     */
    suspend fun awaitPointerEvent(
        pass: PointerEventPass = PointerEventPass.Main
    ): PointerEvent

    /**
     * The latest [PointerEvent] that this scope is processing.
     */
    val currentEvent: PointerEvent

    /**
     * The size of the gesture area.
     */
    val size: IntSize

    /**
     * The [ViewConfiguration] of this scope.
     */
    val viewConfiguration: ViewConfiguration

    /**
     * Extra padding around the gesture area in which touches are still accepted.
     * Defaults to [Size.Zero].
     */
    val extendedTouchPadding: Size
        get() = Size.Zero

    /**
     * Runs [block] and returns its result. This default implementation ignores [timeMillis].
     *
     * @param timeMillis Time in milliseconds allowed for [block].
     * @param block The code to run in this scope.
     * @return The return value of [block].
     */
    suspend fun <T> withTimeout(
        timeMillis: Long,
        block: suspend AwaitPointerEventScope.() -> T
    ): T =
        block()

    /**
     * Runs [block] and returns its result. This default implementation ignores [timeMillis].
     *
     * @param timeMillis Time in milliseconds allowed for [block].
     * @param block The code to run in this scope.
     * @return The return value of [block].
     */
    suspend fun <T> withTimeoutOrNull(
        timeMillis: Long,
        block: suspend AwaitPointerEventScope.() -> T
    ): T? =
        block()
}
