/*
 * Shows a RecyclerView list that mixes GPIO pin rows with native ad rows, and sends pin commands
 * through the given SSH manager. getItemViewType derives a view type from each item's class.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills pin rows through the
 * three bind helpers, which attach fresh listeners that hold this adapter and the pin.
 * startGpioLoad runs a GpioCommandTask in toggle mode and keeps it in tasks. Its callback checks
 * destroyed before touching views, then rebinds the pin's current row or hands errors to
 * errorListener. Drag reordering is allowed only while swapVisible is set, and each move sets
 * orderChanged.
 */
package app.gpio

import ads.NativeAdHolder
import android.os.AsyncTask
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import app.listeners.DialogClickListener
import app.purchase.MessageBase
import app.util.DeviceUtils
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Collections
import java.util.Locale

class GpioAdapter(val sshManager: SSHManager,
                  var errorListener: ErrorListener): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    GpioTouchCallback.ReorderListener {
    /**
     * Command callbacks here and in GpioViewUpdater check this first, so results that arrive after
     * it is set are dropped without touching views.
     */
    var destroyed = false
    /**
     * Controls both the drag handle on each pin row and isDragEnabled. Rows already bound keep
     * their old handle until they are rebound.
     */
    var swapVisible = false
    /**
     * Holds only GpioPin and NativeAdHolder entries, because any other class makes getItemViewType
     * throw. Indexes here are adapter positions.
     */
    var items = mutableListOf<Any>()
    /**
     * Every task started by startGpioLoad is appended here, and nothing in this adapter removes
     * one.
     */
    val tasks = mutableListOf<AsyncTask<*, *, *>>()

    /**
     * Set by onItemMoved and never cleared in this class. Code in the module can read it, but only
     * this class can write it.
     */
    internal var orderChanged = false
        private set

    override fun isDragEnabled(): Boolean = swapVisible

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class GpioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Moves the item by swapping neighbours one step at a time, which keeps the others in order.
     * For example, [a,b,c,d] moved from 1 to 3 swaps (1,2), then (2,3), giving [a,c,d,b].
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition)
                Collections.swap(items, i, i + 1)
        } else {
            // Moving up, for example from 3 to 1, swaps (3,2), then (2,1).
            for (i in fromPosition downTo toPosition + 1)
                Collections.swap(items, i, i - 1)
        }

        /**
         * The payload below goes to the default three-argument onBindViewHolder, which this class
         * doesn't override, so each row in the range gets a full bind.
         */
        notifyItemMoved(fromPosition, toPosition)
        val lowestPosition = minOf(fromPosition, toPosition)
        /**
         * Every row from the lower of the two positions to the end is rebound in its current
         * holder, not only the two ends of the move.
         */
        notifyItemRangeChanged(lowestPosition, itemCount - lowestPosition, "position")

        orderChanged = true
    }

    interface ErrorListener {
        fun showErrors(messageList: List<MessageBase>)
    }

    override fun getItemCount(): Int = items.size

    /**
     * An ad's type comes from its flags, and the first flag tested wins when both are set. An ad
     * with neither flag, or an item of any other class, throws.
     */
    override fun getItemViewType(position: Int): Int =
        when (val obj = items[position]) {
            is GpioPin -> TYPE_GPIO
            is NativeAdHolder -> when {
                obj.isAdMob -> TYPE_ADMOB
                obj.isHuawei -> TYPE_HUAWEI
                else -> throw IllegalArgumentException("Tipo oggetto passato non gestito")
            }
            else -> throw IllegalArgumentException("Tipo oggetto passato non gestito")
        }

    /**
     * Pin rows look up their views by id on every bind, and both spinners are reset to invisible,
     * so a recycled row doesn't keep a spinner left over from its earlier pin.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_ADMOB, TYPE_HUAWEI -> (items[position] as NativeAdHolder).bindViews(holder.itemView)
            TYPE_GPIO -> {
                holder as GpioViewHolder
                val gpio = items[position] as GpioPin
                holder.itemView.findViewById<TextView>(R.id.gpio_textview).text = gpio.nameOrDefault
                if (DeviceUtils.isRightToLeft(holder.itemView.context)) {
                    holder.itemView.findViewById<TextView>(R.id.gpio_textview).gravity = Gravity.RIGHT
                }
                holder.itemView.findViewById<ProgressBar>(R.id.direction_progressbar).visibility = View.INVISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.value_progressbar).visibility = View.INVISIBLE

                val directionButton = holder.itemView.findViewById<Button>(R.id.direction_button)
                val directionProgress = holder.itemView.findViewById<ProgressBar>(R.id.direction_progressbar)
                val onoffButton = holder.itemView.findViewById<ToggleButton>(R.id.onoff_button)
                val valueProgress = holder.itemView.findViewById<ProgressBar>(R.id.value_progressbar)
                val impulseButton = holder.itemView.findViewById<ImageButton>(R.id.impulsivo_button)

                // Each helper replaces the listeners with new ones bound to this pin, so a
                // recycled row acts only on the pin it now shows.
                bindDirectionButton(directionButton, directionProgress, gpio)
                bindOnOffButton(onoffButton, valueProgress, gpio)
                bindImpulseButton(impulseButton, valueProgress, gpio)

                if (swapVisible)
                    holder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.VISIBLE
                else
                    holder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.GONE
            }
            else ->
                throw IllegalArgumentException("ViewType ${getItemViewType(position)} non gestita")

        }
    }

    /**
     * Inflates one layout per view type with attachToRoot false, since RecyclerView attaches the
     * view itself. Both ad types share AdViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_ADMOB -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.native_ad_gpio_admob, parent, false)
                viewHolder = AdViewHolder(v)
            }
            TYPE_HUAWEI -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.native_ad_gpio_huawei, parent, false)
                viewHolder = AdViewHolder(v)
            }
            TYPE_GPIO -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.riga_gpio, parent, false)
                viewHolder = GpioViewHolder(v)
            }
            else -> throw IllegalArgumentException("ViewType $viewType non gestita")
        }
        return viewHolder
    }

    /**
     * Inserts the ad at position 0 only when no ad is listed yet and the list isn't empty. A null
     * ad, a second ad or an empty list leaves items unchanged. Every position shifts by one, hence
     * the full refresh.
     */
    fun addAdAtTop(nativeAdHolder: NativeAdHolder?) {
        if (nativeAdHolder == null)
            return

        val existsAd = items.any { it is NativeAdHolder }
        if (!existsAd && itemCount != 0) {
            items.add(0, nativeAdHolder)
            notifyDataSetChanged()
        }
    }

    /**
     * The label is the direction value upper-cased with the English locale, so it reads the same
     * on every device locale. The button is disabled for an invalid pin.
     */
    fun bindDirectionButton(directionButton: Button, directionProgress: ProgressBar, gpio: GpioPin) {
        val directionListener = DirectionClickListener(directionProgress, this, gpio)

        directionButton.isEnabled = gpio.valid
        directionButton.setOnClickListener(null)
        directionButton.text = gpio.direction.value.uppercase(Locale.ENGLISH)
        directionButton.setOnClickListener(directionListener)
    }

    /**
     * The pulse button shows only for output pins marked as pulse. It is disabled for invalid pins
     * and clickable only in output.
     */
    fun bindImpulseButton(impulseButton: ImageButton, valueProgressBar: ProgressBar,
                          gpio: GpioPin) {
        val dirOut = GpioPin.Direction.OUT
        impulseButton.visibility =
                if (gpio.pulse && gpio.direction == dirOut)
                    View.VISIBLE
                else
                    View.GONE

        impulseButton.isEnabled = gpio.valid
        impulseButton.isClickable = gpio.direction == dirOut

        val impulsiveListener = DialogClickListener(this, valueProgressBar, gpio)

        impulseButton.setOnClickListener(impulsiveListener)
    }

    /**
     * The toggle shows for every input pin and for non-pulse output pins, so on an output row
     * exactly one of the toggle and the pulse button is visible.
     */
    fun bindOnOffButton(button: ToggleButton,
                        valueProgressBar: ProgressBar,
                        gpio: GpioPin) {
        val dirIn = GpioPin.Direction.IN
        val dirOut = GpioPin.Direction.OUT
        val checkListener = OnOffCheckListener(this, valueProgressBar, gpio)

        button.visibility =
                if (gpio.direction == dirIn || (gpio.direction == dirOut && !gpio.pulse))
                    View.VISIBLE
                else
                    View.GONE

        button.isEnabled = gpio.valid
        // Setting isChecked fires any attached change listener, so the old one is removed first;
        // otherwise binding alone would act as a user toggle.
        button.setOnCheckedChangeListener(null)

        // With inverse set, the state flips: level 0 shows as on and level 1 as off. Any other
        // level shows as off in both modes.
        if (!gpio.inverse)
            button.isChecked = gpio.level == 1
        else
            button.isChecked = gpio.level == 0

        button.isClickable = gpio.direction == dirOut  // Clickable solo in output
        button.setOnCheckedChangeListener(checkListener)
    }

    /**
     * Rebinds the row that shows [gpio] now, if the pin is still listed: a command that ends later
     * may find its own views showing another pin.
     */
    fun rebindPin(gpio: GpioPin) {
        val position = items.indexOf(gpio)
        if (position >= 0)
            notifyItemChanged(position, "position")
    }

    /**
     * Shows the value spinner, then runs a command task for the pin. The callback rebinds through
     * rebindPin, which finds the pin's current position by lookup.
     */
    fun startGpioLoad(gpioButton: View, valueProgressBar: ProgressBar, gpio: GpioPin) {
        valueProgressBar.visibility = View.VISIBLE
        val task = GpioCommandTask(
            gpioButton.context, sshManager, gpio,
            object : GpioListCallback {
                override fun onGpiosRead(gpios: List<GpioPin>, errors: List<MessageBase>) {
                    if (!destroyed) {
                        valueProgressBar.visibility = View.INVISIBLE
                        if (errors.isEmpty()) {
                            // Only a ToggleButton's row is rebound on success. Other buttons just
                            // have their spinner hidden.
                            if (gpioButton is ToggleButton)
                                rebindPin(gpio)
                        } else {
                            errorListener.showErrors(errors)
                        }
                    }
                }

                override fun onProgress(progress: String) {}
            },
            GpioCommandTask.MODE_TOGGLE_GPIO_VALUE
        )
        // Added before execute, so the list already holds the task while it runs.
        tasks += task
        task.execute()
    }

    /**
     * The view type values only need to be distinct. TYPE_GPIO stays private, while the two ad
     * types are visible outside.
     */
    companion object {
        const val TYPE_ADMOB = 1
        const val TYPE_HUAWEI = 2
        private const val TYPE_GPIO = 0
    }
}
