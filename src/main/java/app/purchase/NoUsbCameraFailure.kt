/*
 * Failure without a message, which describeFailure shows as a fixed no-USB-camera string.
 */
package app.purchase

class NoUsbCameraFailure : MessageBase(null)
