package app.listeners

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.files.FileAdapter
import it.Bratatix.raspcontroller.activity.FragmentFiles
import it.ettoregallina.raspcontroller.huawei.R

/** Reacts to a choice in the file-manager dialog: either just reloads the
 *  file list, or selects a new view mode, reloads the list and stores the mode. */
class FileDialogClickListener(
    val fragment: FragmentFiles,
    val fileDialogType: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Type 0 only reloads. Any other type treats `which` as the new view mode index.
        when (fileDialogType) {
            0 -> fragment.loadCurrentPath()
            else -> {
                fragment.resetSelection()
                fragment.viewModeHelper?.setViewMode(which)

                fragment.loadCurrentPath()

                // The adapter is read again after the reload. This throws if the fragment has no
                // view or the list holds no FileAdapter.
                fragment.filesAdapter = (fragment.view?.findViewById<View>(R.id.recyclerview) as RecyclerView).adapter as FileAdapter

                // The mode is saved under "tipo_visualizzazione". apply() writes in the
                // background.
                fragment.fmPrefs.edit().putInt("tipo_visualizzazione", which).apply()
            }
        }
    }
}
