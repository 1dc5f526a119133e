package app.listeners

import app.filecopy.FileOperationTask
import it.Bratatix.raspcontroller.activity.FragmentFiles

/** Starts creating a new folder with the chosen name in the current folder and
 *  reports progress back through the fragment's shared file list listener. */
class NewFolderAction(
    val files: FragmentFiles,
    val currentPath: String,
) : (String) -> Unit {

    override fun invoke(newFolderName: String) {
        files.setProgressVisible(true)
        files.updateExpandableFab(false)
        val fileManager = files.fileManager
        val listener = files.fileListListener
        // Detach the listener of a previous folder creation task
        fileManager.newFolderTask?.callback = null
        val task = FileOperationTask(fileManager.activity, fileManager.device, currentPath, newFolderName, fileManager.includeHidden, listener, FileOperationTask.MODE_MKDIR)
        task.execute()
        fileManager.newFolderTask = task
    }

}
