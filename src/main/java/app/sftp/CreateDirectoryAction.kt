/*
 * Carries a directory name as a SimpleError subtype.
 */
package app.sftp

class CreateDirectoryAction(val dirName: String) : SimpleError()
