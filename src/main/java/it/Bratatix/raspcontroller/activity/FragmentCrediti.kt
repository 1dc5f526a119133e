/*
 * Credits screen. It renders a link, draws a gradient separator, and builds one row per bundled
 * library from a ResourceLoader. Each row shows the library name, its address and, when a license
 * text exists, an underlined "License" label. The row's click listener receives the loader and the
 * entry.
 */
package it.Bratatix.raspcontroller.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.clicks.DispatchClickListener
import app.resource.RawResource
import app.resource.ResourceLoader
import app.util.ColorUtils
import app.util.HtmlText
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Fragment che contiene la schermata riguardante i ringraziamenti
 */
class FragmentCrediti : GeneralFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_crediti, container, false)

        val textView = v.findViewById<TextView>(R.id.linkRaspberry)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = HtmlText.fromHtml("<a href=\"https://www.raspberrypi.org/\">https://www.raspberrypi.org/</a>")

        val colorAccent = ColorUtils.resolveColor(requireContext(), R.attr.colorAccent)
        val separatore = v.findViewById<ImageView>(R.id.separatore)
        // The gradient runs transparent, accent, transparent, so the separator fades out at both
        // ends.
        val orientation = GradientDrawable.Orientation.RIGHT_LEFT
        val colors = intArrayOf(Color.TRANSPARENT, colorAccent, Color.TRANSPARENT)
        separatore.setImageDrawable(GradientDrawable(orientation, colors))

        // Librerie
        val layoutLibrerie = v.findViewById<LinearLayout>(R.id.layout_librerie)

        // Inside run, resources and enabled are resolved on the loader first. The rows therefore
        // appear in the order the entries are added here.
        ResourceLoader(requireContext()).run {
            addResource(RawResource("Adafruit", "https://www.adafruit.com", R.raw.license_adafruit))
            addResource(RawResource("SSHJ", "https://github.com/hierynomus/sshj", R.raw.license_apache_v2))
            addResource(RawResource("SLF4J", "http://www.slf4j.org/", R.raw.license_slf4j))
            addResource(RawResource("Bouncy Castle", "https://www.bouncycastle.org/java.html", R.raw.license_bouncycastle))
            addResource(RawResource("Jasypt", "http://www.jasypt.org", R.raw.license_apache_v2))
            addResource(RawResource("Commons IO", "http://commons.apache.org", R.raw.license_apache_v2))
            addResource(RawResource("Commons Net", "http://commons.apache.org", R.raw.license_apache_v2))
            addResource(RawResource("Color Picker", "https://github.com/kristiyanP/colorpicker", R.raw.license_colorpicker))
            addResource(RawResource("EmulatorView", "https://github.com/jackpal/Android-Terminal-Emulator", R.raw.license_apache_v2))
            addResource(RawResource("PhotoView", "https://github.com/chrisbanes/PhotoView", R.raw.license_photoview))
            addResource(RawResource("Open Sans", "https://fonts.google.com/specimen/Open+Sans", R.raw.license_apache_v2))
            addResource(RawResource("ExpandableFab", "https://github.com/nambicompany/expandable-fab", R.raw.license_expandable_fab))

            for (i in resources) {

                // Each row is inflated against layoutLibrerie for its layout params, but not
                // attached. addView at the end of the loop attaches it.
                val riga = LayoutInflater.from(context!!).inflate(R.layout.riga_libreria, layoutLibrerie, false)

                val nomeTextView = riga.findViewById<TextView>(R.id.nomeTextView)
                // The label is followed by the localized colon string.
                nomeTextView.text = "${i.label}${context!!.getString(R.string.punt_colon)}"

                val urlTextView = riga.findViewById<TextView>(R.id.urlTextView)
                // When enabled is true, the address becomes a clickable link whose text is extra,
                // or the address itself if extra is null. Otherwise the plain address is shown.
                if (enabled) {
                    urlTextView.movementMethod = LinkMovementMethod.getInstance()
                    val title = i.extra ?: i.description
                    val html = String.format("<a href=\"%s\">%s</a>", i.description, title)
                    urlTextView.text = HtmlText.fromHtml(html)
                } else {
                    urlTextView.text = i.description
                }

                val licenzaTextView = riga.findViewById<TextView>(R.id.licenzaTextView)
                if (i.hasResource) {
                    val string = SpannableString("License").apply {
                        // The range 0 to 7 covers all seven characters of "License", so the whole
                        // word is underlined.
                        setSpan(UnderlineSpan(), 0, 7, 0)
                    }
                    licenzaTextView.apply {
                        text = string
                        setOnClickListener(DispatchClickListener(this@run, i))
                    }
                } else {
                    // Entries without a license resource get no License label at all.
                    licenzaTextView.visibility = View.GONE
                }

                layoutLibrerie.addView(riga)
            }
        }

        return v
    }

}
