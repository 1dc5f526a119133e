/*
 * Lists the hosts found by a network scan, showing each one's name, fully qualified name and
 * address, and passes the tapped HostInfo to the listener. The list is filled from outside through
 * ips, and the adapter only reads it.
 */
package app.contextmenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R

/**
 * RecyclerView Adapter that contains the list of ip detected
 */
class FoundIpAdapter(@JvmField val listener: FoundIpListener) : RecyclerView.Adapter<FoundIpAdapter.FoundIpViewHolder>() {

    /**
     * The list object itself never changes; callers add to it and then notify the adapter.
     */
    val ips: MutableList<HostInfo> = ArrayList()

    override fun getItemCount(): Int {
        return ips.size
    }

    override fun onBindViewHolder(holder: FoundIpViewHolder, position: Int) {
        val ip = ips[position]
        holder.itemView.findViewById<TextView>(R.id.nomehost_textview).text = ip.name
        holder.itemView.findViewById<TextView>(R.id.fqdn_textview).text = ip.fqdn
        holder.itemView.findViewById<TextView>(R.id.indirizzo_textview).text = ip.ipAddress

        // The lambda captures the HostInfo bound at this position, so a tap reports the entry the
        // row currently shows.
        holder.itemView.setOnClickListener { listener.onIpSelected(ip) }

        val context = holder.itemView.context
        // In right-to-left locales the host name and address are right-aligned.
        if (DeviceUtils.isRightToLeft(context)) {
            holder.itemView.findViewById<TextView>(R.id.nomehost_textview).gravity = Gravity.RIGHT
            holder.itemView.findViewById<TextView>(R.id.indirizzo_textview).gravity = Gravity.RIGHT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoundIpViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.riga_lista_ip_trovati, parent, false)
        return FoundIpViewHolder(view)
    }

    class FoundIpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface FoundIpListener {
        fun onIpSelected(ip: HostInfo)
    }
}
