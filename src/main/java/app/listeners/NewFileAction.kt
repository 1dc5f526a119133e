package app.listeners

import app.filecopy.FileOperationTask
import it.Bratatix.raspcontroller.activity.FragmentFiles

/** Starts creating a new file with the chosen name in the current folder and
 *  reports progress back through the fragment's shared file list listener. */
class NewFileAction(
    val files: FragmentFiles,
    val currentPath: String,
) : (String) -> Unit {

    override fun invoke(newFileName: String) {
        files.setProgressVisible(true)
        files.updateExpandableFab(false)
        val fileManager = files.fileManager
        val listener = files.fileListListener
        // Detach the listener of a previous file creation task
        fileManager.newFileTask?.callback = null
        val task = FileOperationTask(fileManager.activity, fileManager.device, currentPath, newFileName, fileManager.includeHidden, listener, FileOperationTask.MODE_TOUCH)
        task.execute()
        fileManager.newFileTask = task
    }
}
