/*
 * Carries a file name as a SimpleError subtype.
 */
package app.sftp

class CreateFileAction(val fileName: String) : SimpleError()
