/*
 * Failure without a message, which describeFailure shows as a fixed no-results string.
 */
package app.purchase

class NoResultFailure : MessageBase(null)
