/*
 * Shows the chosen device's name and IP address. When saved devices exist, a search button opens a
 * dialog of them; when none are saved, an add button starts ActivityDispositivo instead. The
 * constructor preselects the first saved device. Each selection, whether from the dialog, from
 * code or from the activity result, updates the labels and calls both listener styles. The
 * activity is started on the hosting Activity with request code 63, so onActivityResult here
 * receives the new device only when that Activity passes its result on.
 */
package it.Bratatix.raspcontroller.views

import app.ui.ActionClickListener
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.ettoregallina.raspcontroller.huawei.R

class DevicePicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Request code for the add-device activity; onActivityResult handles only results carrying it.
     */
    private val requestCode = 63
    @JvmField val deviceRepository: DeviceManager = DeviceManager(context)
    /**
     * Read once at construction and shown by the selection dialog; onActivityResult does not add
     * the returned device to it.
     */
    val listaDispositivi: MutableList<Device> = deviceRepository.getDevices()

    /**
     * Elemento attualmente selezionato dal Picker.
     */
    var dispositivoSelezionato: Device? = null
        private set

    private val titleTextView: TextView
    private val subtitleTextView: TextView
    private val searchButton: ImageButton
    private val addButton: ImageButton

    interface DeviceSelectionListener {
        fun onDeviceSelected(device: Device?)
    }

    var onItemSelectedListener: DeviceSelectionListener? = null
    var itemSelectedListener: ((device: Device?) -> Unit)? = null

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.view_device_picker, null)
        layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        addView(layout)

        titleTextView = layout.findViewById(R.id.titolo_textview)
        subtitleTextView = layout.findViewById(R.id.sottotitolo_textview)
        searchButton = layout.findViewById(R.id.cercadispositivo_button)
        addButton = layout.findViewById(R.id.aggiungidispositivo_button)

        // With no saved devices, the picker shows the no-device message and offers only the add
        // button. Otherwise the first device is preselected. Listeners assigned after construction
        // miss this initial selection.
        val dispositivi = deviceRepository.getDevices()
        if (dispositivi.isEmpty()) {
            setSelectedDevice(null)
            addButton.visibility = View.VISIBLE
            searchButton.visibility = View.GONE
        } else {
            setSelectedDevice(dispositivi.first())
            addButton.visibility = View.GONE
            searchButton.visibility = View.VISIBLE
        }

        searchButton.setOnClickListener(ActionClickListener(this))
        addButton.setOnClickListener {
            openDeviceActivity()
        }
    }

    fun showDeviceSelection() {
        val adaptor = DeviceListAdapter(context, listaDispositivi)
        AlertDialog.Builder(context)
                .setAdapter(adaptor) { _, which ->
                    setSelectedDevice(adaptor.getItem(which))
                }
                .show()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ignores other request codes, cancelled results and missing data. The device arrives as a
        // Serializable extra under the key "dispositivo". The buttons then switch to search mode
        // because a device now exists.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            setSelectedDevice(data.getSerializableExtra("dispositivo") as Device)
            addButton.visibility = View.GONE
            searchButton.visibility = View.VISIBLE
        }
    }

    fun setSelectedDevice(device: Device?) {
        dispositivoSelezionato = device

        if (device != null) {
            titleTextView.text = device.name
            subtitleTextView.text = device.ipAddress
            subtitleTextView.visibility = View.VISIBLE
        } else {
            // With no device, the title shows the no-device message and the subtitle is emptied
            // and hidden.
            titleTextView.setText(R.string.nessun_dispositivo_trovato)
            subtitleTextView.text = null
            subtitleTextView.visibility = View.GONE
        }

        onItemSelectedListener?.onDeviceSelected(device)
        itemSelectedListener?.invoke(device)
    }

    fun openDeviceActivity() {
        val intent = Intent(context, ActivityDispositivo::class.java)
        // The context is cast to Activity, so the picker has to live in an Activity context. The
        // result returns to that Activity tagged with requestCode.
        intent.putExtra("azione", 0)
        (context as Activity).startActivityForResult(intent, requestCode)
    }

    class DeviceListAdapter(context: Context, objects: MutableList<Device>)
        : ArrayAdapter<Device>(context, R.layout.riga_device_picker, objects) {

        private class DeviceViewHolder(val titleView: TextView, val subtitleView: TextView)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rootView: View
            val holder: DeviceViewHolder
            if (convertView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.riga_device_picker, parent, false)
                holder = DeviceViewHolder(
                        rootView.findViewById(R.id.titolo_textview),
                        rootView.findViewById(R.id.sottotitolo_textview)
                )
                rootView.tag = holder
            } else {
                rootView = convertView
                holder = rootView.tag as DeviceViewHolder
            }

            /**
             * Each row shows the device name as title and its IP address as subtitle; rows are
             * reused through the cached holder.
             */
            getItem(position)!!.let {
                holder.titleView.text = it.name
                holder.subtitleView.text = it.ipAddress
            }

            return rootView
        }

    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

}
