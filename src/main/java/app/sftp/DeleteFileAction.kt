/*
 * Carries a nullable path as a SimpleError subtype.
 */
package app.sftp

class DeleteFileAction(val path: String?) : SimpleError()
