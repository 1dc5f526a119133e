/*
 * Shows the directory listing of the device held by a PropertiesTask and drives browsing,
 * multi-selection, clipboard copy and move, upload, download, delete, rename and property queries
 * through background tasks. Every load goes through loadCurrentPath, which either fetches the home
 * directory first or starts a ListFilesTask. Results from listing, delete and rename tasks all
 * return to the shared FileListListener, which sorts them, compares them with the adapter,
 * rebuilds the path bar and resets the selection UI. Shared state is currentPath, pathHistory,
 * clipboardFiles, isCutMode and the adapter's selection, and the selection decides which options
 * menu is inflated. onCreate builds fileManager, onViewCreated binds the adapter and path bar, and
 * onStart restores sort and hidden-file settings before the first load.
 */
package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.nambimobile.widgets.efab.ExpandableFab
import com.nambimobile.widgets.efab.FabOption

import it.ettoregallina.raspcontroller.huawei.R

import java.io.File
import java.util.Locale

import app.ads2.DialogFactory
import app.clicks.DispatchClickListener
import app.dispatch.CallbackAdapter
import app.dispatch.TaskRunnable
import app.files.FileAdapter
import app.filecopy.CopyHandler
import app.filecopy.CopyCallback
import app.filecopy.CopyToRemoteTask
import app.filecopy.DeleteFilesTask
import app.filecopy.DownloadCopyTask
import app.filecopy.FetchHomeTask
import app.filecopy.FileOperationTask
import app.filecopy.ItemsCallback
import app.filecopy.ListFilesTask
import app.filecopy.StatusCallback
import app.listeners.FileDialogClickListener
import app.listeners.ListUtilsKt
import app.listeners.FilesClickListener
import properties.PropertiesTask
import app.purchase.MessageBase
import app.store.SearchController
import app.store.SearchQueryListener
import app.terminal.ToastUtils
import app.util.ClickAction
import app.util.ColorUtils
import clicklistener.ClipboardPanel
import clicklistener.ViewModeClickListener
import filemanager.FileAttributes
import filemanager.FileItem
import filemanager.FileListManager
import filemanager.PathBar
import filemanager.ViewModeSwitcher
import info.FilePropertiesDialog

class FragmentFiles : GeneralFragment(),
	SwipeRefreshLayout.OnRefreshListener, CopyCallback, FileAdapter.FileSelectionListener,
	PathBar.PathListener {

	/**
	 * Set in onCreate by casting the host activity, so the fragment must be hosted by an
	 * ActivityFileManager.
	 */
	lateinit var activityFileManager: ActivityFileManager
	/**
	 * Holds the device, the includeHidden flag and the running list, delete, rename, copy and
	 * home-fetch tasks; it stays uninitialized when the activity has no device, which is why
	 * onDestroy checks isInitialized.
	 */
	lateinit var fileManager: PropertiesTask
	lateinit var fmPrefs: SharedPreferences
	lateinit var copyHandler: CopyHandler
	lateinit var ordinatoreFiles: FileListManager
	/**
	 * Items waiting to be pasted into the remote folder, and also the staging list for files
	 * waiting on the download folder picker.
	 */
	val clipboardFiles = mutableListOf<FileItem>()
	/**
	 * Read when a copy or download task starts, to decide between copy and move; reset after a
	 * paste and whenever the clipboard is discarded.
	 */
	var isCutMode = false

	/**
	 * Null until the home directory is known; loadCurrentPath fills it through FetchHomeTask.
	 */
	var currentPath: String? = null
	var filesAdapter: FileAdapter? = null
	var viewModeHelper: ViewModeSwitcher? = null
	var searchViewHelper: SearchController? = null
	var pathBarHelper: PathBar? = null
	/**
	 * Filled only by the home-fetch callback and used by the home menu action; if that action runs
	 * while it is null, loadCurrentPath fetches the home directory again.
	 */
	var homeDir: String? = null
	/**
	 * Stack of previous folders used by the back button; only long-click navigation pushes onto
	 * it, so path-bar jumps and the home action leave no entry.
	 */
	var pathHistory = mutableListOf<String>()

	/**
	 * Callback shared by listing, delete and rename tasks, so each of them ends by redrawing the
	 * current folder with the items it delivers.
	 */
	class FileListListener(private val fragment: FragmentFiles) : ItemsCallback {

		override fun onProgress(progress: String?) {
			// Niente
		}

		// Hides the progress view first in every case, then on error shows the message and leaves
		// the old listing in place.
		override fun deliverItems(items: List<FileItem>, error: MessageBase?) {
			fragment.setProgressVisible(false)

			if (error != null) {
				if (!fragment.activityFileManager.destroyed)
					fragment.activityFileManager.showError(error)
				return
			}

			// A null context means the fragment is detached, so none of the view lookups below
			// would succeed.
			if (fragment.context == null)
				return


			// An empty result swaps in the empty-state swipe layout, so pull-to-refresh still
			// works with nothing to show.
			if (items.isEmpty()) {
				fragment.getView()?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_recyclerview)!!.visibility = View.GONE
				fragment.getView()?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_emptyview)!!.visibility = View.VISIBLE
			} else {
				fragment.getView()?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_recyclerview)!!.visibility = View.VISIBLE
				fragment.getView()?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_emptyview)!!.visibility = View.GONE

				var posizioneCambiata = false

				fragment.filesAdapter?.apply  {
					// The sort field ordinal picks a pair of codes and the order picks one of the
					// pair: ascending gives the even code, descending the odd one. For example
					// field ordinal 2 sorted descending passes 5 to sortList.
					val isCrescente = fragment.ordinatoreFiles.sortOrder == FileListManager.SortOrder2.CRESCENTE

					val listaOrdinata = when (fragment.ordinatoreFiles.sortMode.ordinal) {
						0 -> ListUtilsKt.sortList(fragment.ordinatoreFiles, if (isCrescente) 0 else 1, items)
						1 -> ListUtilsKt.sortList(fragment.ordinatoreFiles, if (isCrescente) 2 else 3, items)
						2 -> ListUtilsKt.sortList(fragment.ordinatoreFiles, if (isCrescente) 4 else 5, items)
						3 -> ListUtilsKt.sortList(fragment.ordinatoreFiles, if (isCrescente) 6 else 7, items)
						else -> throw NoWhenBranchMatchedException()
					}

					// Stessa lista se i file (come stringa) coincidono nello stesso ordine
					var stessaLista = this.items.size == listaOrdinata.size &&
							this.items.indices.all { this.items[it].toString() == listaOrdinata[it].toString() }

					if (!stessaLista)
						// A list with different entries starts a fresh size map, so sizes of files
						// that have gone away are not kept.
						fileSizes = HashMap(listaOrdinata.size)

					var dimensioniCambiate = false
					for (file in listaOrdinata) {
						// put returns the size stored for the same path by the previous listing.
						// If a file listed as 10 bytes now reports 20, the sizes no longer match,
						// and a list with the same names is still treated as changed.
						val vecchiaDimensione = fileSizes?.put(file.path, file.size)
						if (vecchiaDimensione != null && vecchiaDimensione != file.size)
							dimensioniCambiate = true
					}

					if (dimensioniCambiate)
						stessaLista = false

					// Only a changed list replaces the items, clears the filter backup and rebinds
					// everything; an identical reload keeps the current bindings.
					if (!stessaLista) {
						this.items = listaOrdinata.toMutableList()
						backupList = null
						notifyDataSetChanged()
					}

					posizioneCambiata = !stessaLista
				}


				// Jumps back to the top only when the contents changed, so a reload that changes
				// nothing keeps the scroll position.
				if (posizioneCambiata)
					fragment.getView()?.findViewById<RecyclerView>(R.id.recyclerview)!!.scrollToPosition(0)
			}

			// Every successful delivery leaves selection mode, because the old selection may refer
			// to entries that are gone.
			fragment.filesAdapter?.showCheckboxes(false)


			// An expanded search box is collapsed after a reload so that its filter does not hide
			// the new listing.
			fragment.searchViewHelper?.takeIf { !it.searchView.isIconified }?.apply {
				searchView.isIconified = true
				searchView.isIconified = true
			}

			fragment.pathBarHelper?.apply {
				pathLayout.removeAllViews()

				val path = fragment.currentPath
				if (path != null) {
					// Elenco delle cartelle dalla radice alla cartella corrente
					val cartelle = mutableListOf<File>()
					// Walks up through parentFile until the root is reached. For /home/pi/docs
					// this gives docs, pi, home and /, which the reverse turns into root-first
					// order.
					var file: File? = File(path)
					while (file != null) {
						cartelle.add(file)
						file = if (file.absolutePath != "/") file.parentFile else null
					}
					cartelle.reverse()

					val inflater = LayoutInflater.from(pathLayout.context)
					for (i in cartelle.indices) {
						val view = inflater.inflate(R.layout.view_cartella_path, pathLayout, false)
						val textView = view.findViewById<TextView>(R.id.textview_nome_cartella)
						val cartella = cartelle[i]
						// The root is given its own label because File("/").name is empty.
						textView.text = if (cartella.absolutePath == "/") "/" else cartella.name
						textView.setOnClickListener(DispatchClickListener(this, cartella))
						// The last segment is the current folder, so it is the only one drawn
						// without a trailing chevron.
						if (i == cartelle.size - 1)
							view.findViewById<View>(R.id.imageview_chevron).visibility = View.GONE
						pathLayout.addView(view)
					}

					val context = scrollView.context
					val focusedView = if (context is Activity) context.currentFocus else null
					// Posted so that it runs after the new segment views have been added to the
					// scroll view.
					scrollView.post(TaskRunnable(this, focusedView))
				}
			}

			// Called after showCheckboxes(false), so this normally sets the plain file manager
			// title.
			fragment.updateTitle(fragment.filesAdapter?.checkboxesVisible ?: false)
			fragment.updateExpandableFab(true)
		}
	}

	/**
	 * Refreshes the title for the current selection state and hides the expandable FAB while an
	 * item is being clicked.
	 */
	override fun onItemClick(item: FileItem) {
		updateTitle(filesAdapter?.checkboxesVisible == true)
		updateExpandableFab(false)
	}

	/**
	 * Outside selection mode a long press opens a folder and pushes the current path for the back
	 * button, or offers to download a file; inside selection mode it only refreshes the counter
	 * and the menu.
	 */
	override fun onItemLongClick(item: FileItem) {
		val adapter = filesAdapter ?: return

		if (!adapter.checkboxesVisible) {
			if (item.isDirectory) {
				currentPath?.let { pathHistory.add(it) }
				currentPath = item.path
				loadCurrentPath()
			} else {
				AlertDialog.Builder(requireContext()).apply {
					setTitle(R.string.file_manager)
					setMessage(R.string.scaricare_il_file)
					setPositiveButton(android.R.string.ok, ClickAction(this@FragmentFiles, item))
					setNegativeButton(android.R.string.cancel, null)
				}.create().show()
			}
		} else {
			updateTitle(true)
			activityFileManager.invalidateOptionsMenu()
		}
	}

	/**
	 * Jumping from the path bar does not push the old folder onto pathHistory, so back does not
	 * return to it.
	 */
	override fun onPathSelected(path: String) {
		path?.let {
			updateFabAndMenu()
			resetSelection()
			currentPath = it
			loadCurrentPath()
		}
	}

	/**
	 * Clears the selection and sends two partial payloads so that rows update their checkbox state
	 * and visibility without a full rebind; then it restores the normal title and the FAB.
	 */
	fun resetSelection() {
		filesAdapter?.let { adapter ->
			adapter.checkboxesVisible = false
			adapter.selectedItems.clear()

			adapter.notifyItemRangeChanged(0, adapter.itemCount, FileAdapter.CheckedPayload().apply { checked = false })
			adapter.notifyItemRangeChanged(0, adapter.itemCount, FileAdapter.CheckboxVisibilityPayload().apply { visible = adapter.checkboxesVisible })
		}

		updateTitle(false)
		updateExpandableFab(true)
	}

	/**
	 * Asks the user for a local folder tree with persistable read and write access; the files are
	 * queued in clipboardFiles only after the picker has launched, so a missing picker leaves the
	 * clipboard unchanged.
	 */
	fun startFolderPick(files: List<FileItem>) {
		val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
			addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
		}

		try {
			startActivityForResult(intent, FOLDER_PICK_DOWNLOAD)
			clipboardFiles.addAll(files)
			resetSelection()
		} catch (e: ActivityNotFoundException) {
			ToastUtils.makeTextToast(requireContext(), "File management activity not found", Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * On success it reloads when the destination is null or not a content URI, which means a
	 * remote folder whose listing has changed.
	 */
	override fun onCopyFinished(success: Boolean, uriCartella: String?, nomiFiles: List<String?>?, errore: MessageBase?) {
		// Ricarica se la destinazione non è un Uri content
		if (errore != null) {
			if (!activityFileManager.destroyed)
				activityFileManager.showError(errore)
		} else {
			if (uriCartella == null || Uri.parse(uriCartella).scheme != "content")
				loadCurrentPath()
		}
	}

	/**
	 * Shows progress and hides the FAB before starting any work. With no currentPath it fetches
	 * the home directory, stores it and calls itself again, which then takes the listing branch.
	 */
	fun loadCurrentPath() {
		setProgressVisible(true)
		updateExpandableFab(false)

		currentPath?.let { path ->
			val sftp = fileManager
			// Detaches the callback of the previous listing task before the new one is stored in
			// listTask, so only the newest task still points at fileListListener.
			sftp.listTask?.callback = null
			ListFilesTask(sftp.activity, sftp.device, path, sftp.includeHidden, fileListListener).also {
				it.execute()
				sftp.listTask = it
			}

			activityFileManager.invalidateOptionsMenu()
		} ?: run {
			val sftp = fileManager
			sftp.fetchHomeTask?.homeCallback = null
			FetchHomeTask(sftp.activity, sftp.device) { dir, _ ->
				homeDir = dir
				currentPath = dir
				loadCurrentPath()
			}.also {
				it.execute()
				sftp.fetchHomeTask = it
			}
		}
	}

	/**
	 * The paste button and the menu both depend on whether the clipboard is empty, so this is
	 * called after every change to clipboardFiles.
	 */
	fun updateFabAndMenu() {
		if (clipboardFiles.isEmpty())
			view?.findViewById<FloatingActionButton>(R.id.fab_incolla)!!.hide()
		else
			view?.findViewById<FloatingActionButton>(R.id.fab_incolla)!!.show()

		activityFileManager.invalidateOptionsMenu()
	}

	fun collapseFabMenu() {
		// Hides and shows the button again, but only when it is currently on screen.
		view?.findViewById<ExpandableFab>(R.id.expandable_fab)?.apply { if (isShown) { hide(); show() } }
	}

	fun updateExpandableFab(visible: Boolean) {
		val adapter = filesAdapter

		// The expandable FAB is hidden while loading, with no adapter, with an empty list or
		// during selection mode, and shown only otherwise.
		if (!visible || adapter == null || adapter.itemCount == 0 || adapter.checkboxesVisible)
			view?.findViewById<ExpandableFab>(R.id.expandable_fab)?.hide()
		else
			view?.findViewById<ExpandableFab>(R.id.expandable_fab)?.show()
	}

	///////////////
	//   AZIONI  //
	///////////////

	fun updateTitle(selectionMode: Boolean) {
		// In selection mode the title is a counter: 3 of 12 items selected gives "3/12".
		// Locale.ENGLISH keeps the digits Western whatever the device locale.
		val title = if (selectionMode) {
			val itemCount = (filesAdapter as? RecyclerView.Adapter<*>)?.itemCount
					?: (filesAdapter as? ArrayAdapter<*>)?.count
					?: 0

			String.format(Locale.ENGLISH, "%s/%s", filesAdapter?.selectedCount ?: 0, itemCount)
		} else {
			getString(R.string.file_manager)
		}

		activityFileManager.supportActionBar?.title = title

		// Rebuilds the options menu, because the menu layout depends on the same selection state.
		activityFileManager.invalidateOptionsMenu()
	}

	/**
	 * Appends the selection to any items already in the clipboard, and the latest call alone sets
	 * whether the whole clipboard is moved or copied.
	 */
	fun copyOrCutSelection(cut: Boolean) {
		filesAdapter?.apply {
			if (selectedCount > 0) {
				isCutMode = cut
				clipboardFiles.addAll(selectedItems)
			} else {
				activityFileManager.showMessageDialog(R.string.attenzione, R.string.nessun_elemento_selezionato)
			}

			resetSelection()
			updateFabAndMenu()
		}
	}

	fun pasteClipboardFiles() {
		if (clipboardFiles.isEmpty()) {
			activityFileManager.showMessageDialog(R.string.attenzione, R.string.clipboard_vuota)
			isCutMode = false
			return
		}

		// Salvati i files nella clipboard
		val daIncollare = ArrayList(clipboardFiles)
		clipboardFiles.clear()

		updateFabAndMenu()
		updateTitle(false)
		updateExpandableFab(true)


		currentPath?.let { destPath ->
			if (daIncollare.isNotEmpty()) {
				CopyToRemoteTask(fileManager.activity, fileManager.device, daIncollare, destPath, copyHandler, 0).apply {
					isMove = isCutMode
					execute()
					fileManager.copyTask = this
				}
			}
		}

		// Reset only after the task has read isCutMode into isMove.
		isCutMode = false
	}

	/**
	 * Progress and result layouts are mutually exclusive: one is always VISIBLE and the other
	 * GONE.
	 */
	fun setProgressVisible(visible: Boolean) {
		view?.findViewById<LinearLayout>(R.id.progress_layout)?.visibility = if (visible) View.VISIBLE else View.GONE
		view?.findViewById<LinearLayout>(R.id.result_layout)?.visibility = if (visible) View.GONE else View.VISIBLE
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
		super.onActivityResult(requestCode, resultCode, resultData)

		// A cancelled picker discards the files staged for download so they do not remain as a
		// paste clipboard.
		if (resultCode != Activity.RESULT_OK) {
			clipboardFiles.clear()
			updateFabAndMenu()
			return
		}

		when (requestCode) {
			// The download uses the folder URI granted by the picker; the clipboard is cleared
			// before the task starts, and isCutMode decides whether the remote originals are
			// moved.
			FOLDER_PICK_DOWNLOAD -> resultData?.data?.also { uriCartella ->
				// Bisogna ricopiare gli elementi in locale
				val list = ArrayList(clipboardFiles)
				clipboardFiles.clear()

				if (list.isNotEmpty()) {
					DownloadCopyTask(fileManager.activity, fileManager.device, list, uriCartella, copyHandler).apply {
						isMove = isCutMode
						execute()
						fileManager.copyTask = this
					}
				}
			}

			SELECT_FILES_FOR_UPLOAD -> {
				val pathAttuale = currentPath ?: return

				val listUri = mutableListOf<Uri>()
				// A single pick arrives in data, while multiple picks arrive in clipData; data is
				// checked first.
				resultData?.data?.let {
					// Un solo file selezionato
					listUri.add(it)
				} ?: run {
					resultData?.clipData?.let { clip ->
						// Più files selezionati
						for (i in 0 until clip.itemCount) {
							listUri.add(clip.getItemAt(i).uri)
						}
					}
				}

				// URIs that DocumentFile cannot wrap are dropped instead of failing the whole
				// upload.
				val listauSTF = listUri.map { DocumentFile.fromSingleUri(requireContext(), it) }
						.filterNotNull()

				fileManager.copyFromLocal(listauSTF, pathAttuale, isCutMode, copyHandler)
			}

			SELECT_FOLDER_FOR_UPLOAD -> {
				val uriCartella = resultData?.data ?: return

				val cartellaSTF = DocumentFile.fromTreeUri(requireContext(), uriCartella) ?: return
				currentPath?.let {
					// Only the direct children of the picked folder are passed, not the folder
					// entry itself.
					fileManager.copyFromLocal(cartellaSTF.listFiles().toList(), it, isCutMode, copyHandler)
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A missing argument leaves currentPath null, which makes the first load start from the
		// home directory.
		currentPath = requireArguments().getString(KEY_BUNDLE_PATH)

		activityFileManager = activity as ActivityFileManager
		fmPrefs = requireContext().getSharedPreferences("file_manager", 0)
		copyHandler = CopyHandler(activityFileManager, this)

		ordinatoreFiles = FileListManager(requireContext())



		// Inizializza la fonte
		activityFileManager.dispositivo?.also {
			fileManager = PropertiesTask(activityFileManager, it)
		} ?: run {
			// Without a device the activity is closed and fileManager remains uninitialized.
			activityFileManager.finish()
		}

		// Quando si esce con il bottone back del sistema bisogna deselezionare tutti i file
		// e nascondere il layout di selezione multipla
		requireActivity().onBackPressedDispatcher.addCallback(this) {
			// Disattiva selezione multipla
			if (filesAdapter?.checkboxesVisible == true) {
				resetSelection()
				return@addCallback
			}

			// Se non c'è nessun path nella cronologia, esce dall'activity
			if (pathHistory.isEmpty()) {
				activity?.finish()
				return@addCallback
			}

			// Torna alla path precedente
			currentPath = pathHistory.removeLast()
			loadCurrentPath()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)

		// The multi-selection menu is inflated while checkboxes are shown; updateTitle and the
		// other callers invalidate the menu so this choice is rebuilt.
		if (filesAdapter?.checkboxesVisible == true)
			inflater.inflate(R.menu.file_manager_selezione_multipla, menu)
		else
			inflater.inflate(R.menu.file_manager_general, menu)


		if (clipboardFiles.isEmpty())
			menu.findItem(R.id.incolla)?.isVisible = false

		// Se l'utente seleziona un solo elemento
		val filesUnica = filesAdapter?.selectedItems?.size == 1
		menu.findItem(R.id.rinomina)?.isVisible = filesUnica
		menu.findItem(R.id.proprieta)?.isVisible = filesUnica
		menu.findItem(R.id.text_editor)?.isVisible = filesUnica





		menu.findItem(R.id.filtro)?.apply {
			isVisible = filesAdapter?.checkboxesVisible == false

			// A new SearchController is created each time the menu is rebuilt, and its listeners
			// are bound to the adapter present at that moment.
			searchViewHelper = SearchController(actionView as SearchView).apply {
				searchView.setOnSearchClickListener(DispatchClickListener(filesAdapter, this))

				// Listener quando si chiude (cliccando sulla x)
				searchView.setOnCloseListener(CallbackAdapter(filesAdapter, this))

				// Listener sul testo della ricerca
				searchView.setOnQueryTextListener(SearchQueryListener(this, filesAdapter))
			}
		} ?: run {
			searchViewHelper = null
		}


		// Mostra le icone accanto ai titoli
		for (i in 0 until menu.size()) {
			val menuItem = menu.getItem(i)
			var spanString: CharSequence = menuItem.title
			val icon = menuItem.icon

			if (icon != null) {
				icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
				spanString = SpannableString("    $spanString").apply {
					setSpan(ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
			}

			menuItem.title = spanString
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_files, container, false)
	}

	/**
	 * Cancels the pending tasks and marks the copy handler as running in the background before
	 * closing its progress display; each step runs only if the field was initialized.
	 */
	override fun onDestroy() {
		if (this::fileManager.isInitialized)
			fileManager.cancelTasks()

		if (this::copyHandler.isInitialized) {
			copyHandler.apply {
				inBackground = true
				closeProgress()
			}
		}

		super.onDestroy()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// Both swipe layouts are set to refreshing, and onRefresh clears them right after
			// starting the load.
			R.id.aggiorna -> {
				view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_recyclerview)!!.isRefreshing = true
				view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_emptyview)!!.isRefreshing = true
				onRefresh()
			}
			R.id.copia -> copyOrCutSelection(false)
			R.id.deseleziona_tutto -> {
				filesAdapter?.selectAll(false)
				updateTitle(true)
			}
			// Leaving selection mode also empties the clipboard and clears cut mode.
			R.id.disattiva_selezione_multipla -> {
				resetSelection()
				isCutMode = false
				clipboardFiles.clear()
				updateFabAndMenu()
				updateExpandableFab(true)
			}
			R.id.download -> {
				val adapter = filesAdapter ?: return true

				if (adapter.selectedCount > 0)
					startFolderPick(adapter.selectedItems)
				else {
					activityFileManager.showMessageDialog(R.string.attenzione, R.string.nessun_elemento_selezionato)
					resetSelection()
				}
			}
			R.id.elimina -> {
				if ((filesAdapter?.selectedCount ?: 0) > 0) {
					// Deletion happens only after the dialog confirms; its result comes back
					// through fileListListener like a normal listing.
					val filesSelezionati = filesAdapter?.selectedItems ?: return true

					DialogFactory(requireContext(), filesSelezionati) { delete ->
						if (!delete) return@DialogFactory
						val pathList = filesSelezionati.map { it.path }

						val sftp = fileManager

						sftp.deleteTask?.callback = null
						DeleteFilesTask(sftp.activity, sftp.device, pathList, sftp.includeHidden, fileListListener).apply {
							execute()
							sftp.deleteTask = this
						}

						resetSelection()
					}.createDialog().show()
				} else {
					activityFileManager.showMessageDialog(R.string.attenzione, R.string.nessun_elemento_selezionato)
					resetSelection()
				}
			}
			R.id.filtro -> { }
			R.id.home_dir -> {
				currentPath = homeDir
				loadCurrentPath()
			}
			R.id.incolla -> {
				resetSelection()
				pasteClipboardFiles()
			}
			R.id.mostra_clipboard -> {
				val clipboardPanel = ClipboardPanel(requireContext(), clipboardFiles) {
					updateFabAndMenu()
				}

				with(AlertDialog.Builder(requireContext())) {
					setTitle(R.string.clipboard)

					if (clipboardPanel.sftpClipboard.isEmpty()) {
						setMessage(R.string.clipboard_vuota)
						setPositiveButton(android.R.string.ok, null)
					} else {
						val view = LayoutInflater.from(context).inflate(R.layout.dialog_clipboard, null)
						view.findViewById<ListView>(R.id.listview).adapter =
								ClipboardPanel.ClipboardAdapter(context, clipboardPanel.sftpClipboard.map { it.path })

						setView(view)
						setPositiveButton(R.string.cancella_clipboard, ClickAction(this, clipboardPanel))
						setNegativeButton(android.R.string.cancel, null)
					}

					create().show()
				}
			}
			R.id.mostra_files_nascosti -> {
				val mostraNascosti = !item.isChecked
				ordinatoreFiles.showHidden = mostraNascosti
				loadCurrentPath()

				fmPrefs.edit().putBoolean(KEY_SHOW_HIDDEN, mostraNascosti).apply()
				activityFileManager.invalidateOptionsMenu()
			}
			R.id.ordina -> DialogFactory(requireContext(), ordinatoreFiles, FileDialogClickListener(this, 0)).createDialog().show()
			R.id.proprieta -> {
				if ((filesAdapter?.selectedCount ?: 0) == 1) {
					val path = filesAdapter?.selectedItems?.firstOrNull()?.path ?: return true

					setProgressVisible(true)
					updateExpandableFab(false)

					fileManager.getProperties(path, object : StatusCallback {
						override fun onProgress(progress: String?) {
							// Niente
						}

						override fun deliverStatus(fileAttributes: FileAttributes?, error: MessageBase?) {
							setProgressVisible(false)

							if (fileAttributes == null) {
								activityFileManager.showError(error)
							} else {
								context?.let { FilePropertiesDialog(it, 1) }
										?.showProperties(fileAttributes)
							}

							updateExpandableFab(true)
						}


					})

					resetSelection()
				} else {
					resetSelection()
				}
			}

			R.id.rinomina -> {
				val adapter = filesAdapter ?: return true

				if (adapter.selectedCount == 1) {
					// Slashes are removed from the displayed name before it is used as a path
					// segment.
					val nameFileSel: String = with(adapter.selectedItems.single().name) {
						if (contains("/"))
							replace("/", "")
						else
							this
					}

					DialogFactory(requireContext(), nameFileSel) { newName ->
						setProgressVisible(true)
						updateExpandableFab(false)

						val oldFile = File(currentPath, nameFileSel)
						// Old and new paths are both built inside currentPath, so a rename cannot
						// move the file to another folder.
						val newFile = File(currentPath, newName)

						fileManager.run {
							operationTask?.callback = null
							// The previous rename callback is detached before a new task replaces
							// operationTask, and the new listing arrives through fileListListener.
							FileOperationTask(activity, device, oldFile.absolutePath, newFile.absolutePath, includeHidden, fileListListener, 2).apply {
								execute()
								operationTask = this
							}
						}

						resetSelection()
					}.createDialog().show()
				} else {
					resetSelection()
				}
			}
			R.id.seleziona_tutto -> {
				filesAdapter?.selectAll(true)
				updateTitle(true)
			}
			R.id.taglia -> copyOrCutSelection(true)
			R.id.text_editor -> {
				val filesSelezionati = filesAdapter ?: return true

				if (filesSelezionati.selectedCount == 1) {
					val fileSelezionato = filesSelezionati.selectedItems.single()

					// The editor gets the device and the full remote path of the single selected
					// file.
					val intent = Intent(requireActivity(), ActivityEditorTesti::class.java)
					intent.putExtra("dispositivo", activityFileManager.dispositivo)
					intent.putExtra("file_path", fileSelezionato.path)
					startActivity(intent)
				} else {
					resetSelection()
				}
			}
			R.id.visualizzazione -> {
				// Receives the current view mode so the matching option can be highlighted.
				val clickListener = ViewModeClickListener(requireContext(), viewModeHelper?.viewMode, FileDialogClickListener(this, 1))

				with(AlertDialog.Builder(clickListener.context)) {
					setTitle(R.string.visualizzazione)

					val view = LayoutInflater.from(clickListener.context).inflate(R.layout.dialog_visualizzazione, null)
					setView(view)

					view.findViewById<LinearLayout>(R.id.layout_lista).setOnClickListener(clickListener)
					view.findViewById<LinearLayout>(R.id.layout_lista_piccola).setOnClickListener(clickListener)
					view.findViewById<LinearLayout>(R.id.layout_griglia).setOnClickListener(clickListener)

					val viewLista = view.findViewById<View>(R.id.view_lista)
					val viewListaPiccola = view.findViewById<View>(R.id.view_lista_piccola)
					val viewGriglia = view.findViewById<View>(R.id.view_griglia)

					val textViewLista = view.findViewById<TextView>(R.id.text_view_lista)
					val textViewListaPiccola = view.findViewById<TextView>(R.id.text_view_lista_piccola)
					val textViewGriglia = view.findViewById<TextView>(R.id.text_view_griglia)

					// 1 highlights the small list, 2 the grid, and any other value the normal
					// list.
					when (clickListener.resourceId) {
						1 -> clickListener.highlightSelected(viewListaPiccola, textViewListaPiccola)
						2 -> clickListener.highlightSelected(viewGriglia, textViewGriglia)
						else -> clickListener.highlightSelected(viewLista, textViewLista)
					}

					setNegativeButton(android.R.string.cancel, null)
					// The dialog is stored on the listener before being shown, so the listener can
					// refer to it when an option is clicked.
					clickListener.dialog = create()
					clickListener.dialog!!.show()
				}
			}
			else -> return super.onOptionsItemSelected(item)
		}

		return true
	}

	/**
	 * Keeps the check mark in line with showHidden each time the menu is shown.
	 */
	override fun onPrepareOptionsMenu(menu: Menu) {
		menu.findItem(R.id.mostra_files_nascosti)?.isChecked = ordinatoreFiles.showHidden
	}

	override fun onRefresh() {
		loadCurrentPath()
		view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_recyclerview)!!.isRefreshing = false
		view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_emptyview)!!.isRefreshing = false
	}

	override fun onStart() {
		super.onStart()

		// Set to true on every start, apart from the showHidden setting read below.
		fileManager.includeHidden = true

		try {
			// Stored ordinals are turned back into enum values; an out-of-range index is caught
			// and leaves the values not yet assigned as they were.
			val index = ordinatoreFiles.preferences.getInt(KEY_SORT_MODE, 0)
			ordinatoreFiles.sortMode = FileListManager.SortField.values()[index]

			val indexOrder = ordinatoreFiles.preferences.getInt(KEY_SORT_ORDER, 0)
			ordinatoreFiles.sortOrder = FileListManager.SortOrder2.values()[indexOrder]
		} catch (e: ArrayIndexOutOfBoundsException) {
			e.printStackTrace()
		}

		ordinatoreFiles.showHidden = ordinatoreFiles.preferences.getBoolean(KEY_SHOW_HIDDEN, false)

		// The clipboard and selection UI are refreshed before the load so the first listing starts
		// from a clean state.
		updateFabAndMenu()
		resetSelection()
		loadCurrentPath()
	}

	override fun onStop() {
		super.onStop()

		// The search box is collapsed when the fragment stops, the same way deliverItems collapses
		// it.
		searchViewHelper?.takeIf { !it.searchView.isIconified }?.let {
			with(it.searchView) {
				isIconified = true
				isIconified = true
			}
		}

		// Salva le preferenze
		ordinatoreFiles.preferences.edit().apply {
			// Saved as ordinals, the same form onStart reads back by index.
			putInt(KEY_SORT_MODE, ordinatoreFiles.sortMode.ordinal)
			putInt(KEY_SORT_ORDER, ordinatoreFiles.sortOrder.ordinal)
			apply()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val colorSwipeLayout = ColorUtils.resolveColor(requireContext(), R.attr.colorAccent)

		// Both swipe layouts share this fragment as their refresh listener, so pulling either one
		// calls onRefresh.
		view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_recyclerview).apply {
			//  Set il listener per il ricaricamento della pagina
			setOnRefreshListener(this@FragmentFiles)
			setColorSchemeColors(colorSwipeLayout)
		}

		view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_emptyview).apply {
			//  Set il listener per il ricaricamento della pagina
			setOnRefreshListener(this@FragmentFiles)
			setColorSchemeColors(colorSwipeLayout)
		}


		view.findViewById<FloatingActionButton>(R.id.fab_incolla).setOnClickListener(FilesClickListener(this, 0))

		view.findViewById<FabOption>(R.id.fab_crea_file).setOnClickListener(FilesClickListener(this, 1))

		view.findViewById<FabOption>(R.id.fab_crea_cartella).setOnClickListener(FilesClickListener(this, 2))

		view.findViewById<FabOption>(R.id.fab_upload_files).setOnClickListener(FilesClickListener(this, 3))

		view.findViewById<FabOption>(R.id.fab_upload_folder).setOnClickListener(FilesClickListener(this, 4))

		// Set ViewMode
		viewModeHelper = ViewModeSwitcher(view.findViewById(R.id.recyclerview), this).apply { setViewMode(fmPrefs.getInt(KEY_VIEW_MODE, 0)) }

		// The adapter is read only after ViewModeSwitcher has been set up; the cast throws if the
		// RecyclerView holds no FileAdapter at that point.
		filesAdapter = view.findViewById<RecyclerView>(R.id.recyclerview).adapter as FileAdapter

		pathBarHelper = PathBar(view.findViewById(R.id.path_scrollview), this)
	}


	/**
	 * Created together with the fragment, so every task started later shares this one listener.
	 */
	val fileListListener = FileListListener(this)

	companion object {
		const val KEY_BUNDLE_PATH = "KEY_BUNDLE_PATH"
		const val KEY_VIEW_MODE = "tipo_visualizzazione"
		const val KEY_SHOW_HIDDEN = "mostra_nascosti"
		const val KEY_SORT_MODE = "ordina_files_per"
		const val KEY_SORT_ORDER = "tipo_ordinamento_files"

		// Request codes for the three pickers; onActivityResult tells the results apart by these
		// values.
		private const val SELECT_FILES_FOR_UPLOAD = 2
		private const val SELECT_FOLDER_FOR_UPLOAD = 3
		private const val FOLDER_PICK_DOWNLOAD = 1
	}
}
