/*
 * Shows a list of ProcessInfo rows, one per process with its top columns as text. Rows reuse
 * recycled views through a ViewHolder kept in the view's tag, and each row's kill control passes
 * that row's process to the listener, shown only where the given user may kill it.
 */
package app.ssh.process

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.util.FormatUtils
import it.ettoregallina.raspcontroller.huawei.R

/**
 * INVISIBLE, unlike GONE, keeps the space of a hidden kill control inside the row.
 */
private const val defaultVisibility = View.INVISIBLE

class ProcessAdapter(
        context: Context,
        objects: List<ProcessInfo>,
        private val user: String,
        @JvmField val listener: ProcessClickListener?
) : ArrayAdapter<ProcessInfo>(context, R.layout.riga_lista_processi, objects) {

    private val layoutInflater = LayoutInflater.from(context)

    interface ProcessClickListener {
        fun onKillClicked(process: ProcessInfo)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        // A null convertView means no row to recycle, so a new one is inflated and its ViewHolder
        // stored in the tag; a recycled row must already carry that tag or the cast fails.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.riga_lista_processi, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // Items are expected to be non-null; a null entry throws here.
        val process: ProcessInfo = getItem(position)!!

        viewHolder.pidView.text = process.pid.toString()
        viewHolder.userView.text = process.user
        viewHolder.prView.text = process.priority
        viewHolder.niView.text = process.nice
        viewHolder.virtView.text = process.virt.toString()
        viewHolder.resView.text = process.res.toString()
        viewHolder.shrView.text = process.shr.toString()
        viewHolder.stateView.text = process.state
        viewHolder.cpuView.text = FormatUtils.formatDecimal(process.cpuUsage, 1, 1)
        viewHolder.memView.text = FormatUtils.formatDecimal(process.memUsage, 1, 1)
        viewHolder.timeView.text = process.time
        viewHolder.commandView.text = process.command

        // The click handler is replaced on every bind, since a recycled row would otherwise still
        // fire for the process it showed before.
        viewHolder.killView.setOnClickListener {
            listener?.onKillClicked(process)
        }
        // Only root or the owner sees the kill control; for example, user pi sees it on pi's
        // processes but not on root's.
        viewHolder.killView.visibility =
                if (user == "root" || user == process.user) View.VISIBLE else defaultVisibility

        return view
    }

    /**
     * Looks up each child view once per inflated row, so later binds of a recycled row skip
     * findViewById.
     */
    class ViewHolder(view: View) {
        val pidView: TextView = view.findViewById(R.id.pid_textview)
        val userView: TextView = view.findViewById(R.id.user_textview)
        val prView: TextView = view.findViewById(R.id.pr_textview)
        val niView: TextView = view.findViewById(R.id.ni_textview)
        val virtView: TextView = view.findViewById(R.id.virt_textview)
        val resView: TextView = view.findViewById(R.id.res_textview)
        val shrView: TextView = view.findViewById(R.id.shr_textview)
        val stateView: TextView = view.findViewById(R.id.s_textview)
        val cpuView: TextView = view.findViewById(R.id.cpu_textview)
        val memView: TextView = view.findViewById(R.id.mem_textview)
        val timeView: TextView = view.findViewById(R.id.time_textview)
        val commandView: TextView = view.findViewById(R.id.command_textview)
        val killView: View = view.findViewById(R.id.kill_layout)
    }
}
