/*
 * Records the second throwable as suppressed by the first one.
 */
package suppression

import platform.ThrowableStrategy

open class ThrowableSuppressor : ThrowableStrategy() {
    override fun suppress(throwable: Throwable, suppressedThrowable: Throwable) {
        throwable.addSuppressed(suppressedThrowable)
    }
}
