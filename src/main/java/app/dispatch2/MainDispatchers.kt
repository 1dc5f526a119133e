/*
 * Builds Handlers for a Looper, asynchronous when requested, and exposes one dispatcher on the
 * main Looper, created when the companion is initialised.
 */
package app.dispatch2

import android.os.Build
import android.os.Handler
import android.os.Looper

class MainDispatchers {
    companion object {
        /**
         * Only NoSuchMethodException falls back to a plain Handler; other reflection exceptions,
         * and any from createAsync, propagate to the caller.
         */
        fun createHandler(looper: Looper, async: Boolean): Handler {
            return if (async) {
                // Async handler: createAsync from API 28, otherwise the hidden constructor via reflection
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
                } else try {
                    // Arguments are the looper, a null callback, and true for the async flag.
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType).newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // Constructor not available: fall back to a plain handler
                    Handler(looper)
                }
            } else {
                Handler(looper)
            }
        }

        /**
         * runCatching turns any failure while building the handler or context into a null Main
         * instead of an exception during companion initialisation.
         */
        val Main: DispatcherBase? = kotlin.runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true), null, false) }.getOrNull()
    }
}
