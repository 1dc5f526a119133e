/*
 * Empty abstract layer over MainDispatcher, used as the type of HandlerContext and
 * MainDispatchers.Main.
 */
package app.dispatch2

import dispatch.MainDispatcher

abstract class DispatcherBase : MainDispatcher() {
}
