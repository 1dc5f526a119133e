package it.Bratatix.raspcontroller.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import it.ettoregallina.raspcontroller.huawei.R

import app.listeners.ItemClickListener
import app.menu.SchemaType
import app.util.DeviceUtils
import app.util.ScreenUtils

/**
 * Activity di classe [BaseActivity] che mostra, in una [GridView] a una o due colonne,
 * l'elenco degli schemi dei pin della scheda.
 */
class ActivityListaSchemi : BaseActivity() {

    //Classe statica SchemeAdapter per mostrare gli schemi
    private class SchemeAdapter(context: Context, objects: Array<SchemaType>) :
            ArrayAdapter<SchemaType>(context, LAYOUT_LIST_ITEM_RES, objects) {

        companion object {
            /**
             * Also passed to the ArrayAdapter constructor; getView inflates rows with it directly.
             */
            private const val LAYOUT_LIST_ITEM_RES = R.layout.riga_lista_schemi
        }

        @SuppressLint("RtlHardcoded")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            val holder: ViewHolder


            // Controlla se la view esiste già
            if (convertView == null) {
                // Crea la view
                v = LayoutInflater.from(context).inflate(LAYOUT_LIST_ITEM_RES, parent, false)
                val iconView = v.findViewById<ImageView>(R.id.icona_imageview)
                val nameView = v.findViewById<TextView>(R.id.nome_textview)
                holder = ViewHolder(iconView, nameView)
                v.tag = holder // salviamo il holer con tag
            } else {
                // ricicla la view esistente
                v = convertView
                // A recycled view always comes from the inflate branch, so its tag is always a
                // ViewHolder.
                holder = convertView.tag as ViewHolder // recupera il dato con tag
            }

            // GridView only asks for positions within the array, so the item is never null.
            val item = getItem(position)!!

            // Imposta icona e nome dello schema
            holder.iconView.setImageResource(item.iconRes)
            holder.nameView.setText(item.titleRes)

            //LTR RTL
            if (DeviceUtils.isRightToLeft(context))
                // Only right-to-left layouts change gravity; otherwise the gravity from the row
                // layout stays.
                holder.nameView.gravity = Gravity.RIGHT

            return v
        }
    }

    // Classe statica ViewHolder Caching
    private class ViewHolder(val iconView: ImageView, val nameView: TextView)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /**
         * Same column rule as in onCreate: 2 columns only for a tablet in landscape, 1 otherwise.
         */
        findViewById<GridView>(R.id.gridview).numColumns = if(ScreenUtils.isTabletLandscape(this)) {
            2
        } else {
            1
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_schemi)

        setActivityTitle(R.string.pinout)

        findViewById<GridView>(R.id.gridview).numColumns = if(ScreenUtils.isTabletLandscape(this)) {
            2
        } else {
            1
        }

        // values() returns the constants in declaration order, and that order is the display
        // order.
        val menu = SchemaType.values()

        val adapter = SchemeAdapter(this, menu)
        findViewById<GridView>(R.id.gridview).adapter = adapter
        // The same array is given to the adapter and to the listener, so click positions match the
        // rows shown.
        findViewById<GridView>(R.id.gridview).onItemClickListener = ItemClickListener(this, menu)
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
