/*
 * MessageBase variant that never carries text; getMessage returns null.
 */
package app.purchase

class EmptyMessage : MessageBase(null)
