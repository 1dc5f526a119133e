/*
 * Carries a list of path strings as a SimpleError subtype.
 */
package app.sftp

class PathsNotDeletedAction(val pathsNotDeleted: List<String>) : SimpleError()
