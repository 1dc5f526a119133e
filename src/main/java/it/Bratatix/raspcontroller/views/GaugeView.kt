/*
 * Draws a circular gauge: a 250 degree track that opens at the bottom, a value arc and dot that
 * grow along it in proportion to value between minValue and maxValue, and the formatted value,
 * optional unit and label in the middle. onDraw recomputes all geometry from the current size on
 * every pass, and two paints are shared between the parts. While loading is true, loadingAnimator
 * drives loadingAngle and invalidates each frame; the track becomes a full ring with the dot
 * orbiting it, and only the label is drawn.
 */
package it.Bratatix.raspcontroller.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import it.ettoregallina.raspcontroller.huawei.R
import util.dpToPx
import util.formatNumber
import kotlin.math.cos
import kotlin.math.sin

class GaugeView constructor(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Valore decimale (opzionale) da mostrare come corpo principale
     */
    var value = Float.NaN
        set(value) {
            // Every assignment schedules a redraw; NaN hides the value arc and shows a dash
            // instead of a number.
            field = value
            invalidate()
        }

    /**
     * Testo da mostrare con dimensioni minori accanto o al di sotto del valore
     */
    var unit: String? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Testo da mostrare al di sotto del valore
     */
    var label: String? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * In caso sia true, viene mostrata una animazione di attesa
     */
    var loading = false
        set(value) {
            field = value
            // Cancelling before starting restarts the spin from angle 0, even if it was already
            // running.
            if (value) {
                loadingAnimator.cancel()
                loadingAnimator.start()
            } else {
                loadingAnimator.cancel()
            }
        }
    private var loadingAngle = 0

    /**
     * Shared by the arcs and the dot. drawArc resets STROKE because drawPointer leaves
     * FILL_AND_STROKE, with which the dot's visible radius is pointSize plus half of strokeSize.
     */
    private val arcPaint = Paint()
    private val textPaint = TextPaint()
    private val unitPaint = TextPaint()
    private val arcBounds = RectF()
    /**
     * Canvas angles run clockwise from three o'clock, so a 250 degree sweep from 145 ends at 35
     * (395 minus 360), leaving a 110 degree opening centred on the bottom.
     */
    private val startAngle = 145f
    private val valueTextBounds = Rect()
    private val unitTextBounds = Rect()
    private val unitGap = 8.dpToPx()

    private val centroOrizzontale get() = width / 2f
    private val centroVerticale get() = height / 2f

    /**
     * Emits 0 to 360 once per second, linearly and forever; it is cancelled when loading ends or
     * the view detaches.
     */
    private var loadingAnimator = ValueAnimator.ofInt(0, 360).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()

        addUpdateListener {
            loadingAngle = it.animatedValue as Int
            invalidate()
        }
    }

    var decimals = 1

    //Attributi custom
    var minValue: Float = 0f
    /**
     * These are plain fields without invalidate and are read on the next onDraw; strokeSize
     * reaches the paint width only through init.
     */
    var maxValue: Float = 0f
    var strokeSize: Int = 0
    var strokeColor: Int = 0
    var pointColor: Int = 0
    var pointSize: Int = 0
    var valueColor: Int = 0
    var unitColor: Int = 0
    var valueSize: Int = 0
    var labelSize: Int = 0
    var labelColor: Int = 0


    private fun Int.dpToPx() = context.dpToPx(this).toInt()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the spin after a reattach, since onDetachedFromWindow cancels it; the isStarted
        // check avoids restarting one that the loading setter already started.
        if (loading && !loadingAnimator.isStarted) loadingAnimator.start()
    }

    override fun onDetachedFromWindow() {
        loadingAnimator.cancel()
        super.onDetachedFromWindow()
    }

    init {
        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.GaugeView, 0, 0)

        minValue = arr.getFloat(R.styleable.GaugeView_minValue, 0f)
        maxValue = arr.getFloat(R.styleable.GaugeView_maxValue, 100f)
        value = arr.getFloat(R.styleable.GaugeView_value, Float.NaN)
        decimals = arr.getInt(R.styleable.GaugeView_decimals, 1)

        unit = arr.getString(R.styleable.GaugeView_unit)

        strokeSize = arr.getDimensionPixelSize(R.styleable.GaugeView_stroke_size, 8)
        strokeColor = arr.getColor(R.styleable.GaugeView_stroke_color,
                ContextCompat.getColor(context, android.R.color.darker_gray))
        pointColor = arr.getColor(R.styleable.GaugeView_point_color,
                ContextCompat.getColor(context, android.R.color.holo_orange_dark))
        pointSize = arr.getDimensionPixelSize(R.styleable.GaugeView_point_size, 8)
        valueColor = arr.getColor(R.styleable.GaugeView_value_color,
                ContextCompat.getColor(context, android.R.color.darker_gray))
        unitColor = arr.getColor(R.styleable.GaugeView_unit_color,
                ContextCompat.getColor(context, android.R.color.darker_gray))
        valueSize = arr.getDimensionPixelSize(R.styleable.GaugeView_value_size, 35.dpToPx())

        label = arr.getString(R.styleable.GaugeView_labelText)
        labelSize = arr.getDimensionPixelSize(R.styleable.GaugeView_labelSize, 15.dpToPx())
        labelColor = arr.getColor(R.styleable.GaugeView_labelColor,
                ContextCompat.getColor(context, android.R.color.darker_gray))
        // Assigned last. Its setter can already start loadingAnimator because the property
        // initialisers above run before this init block.
        loading = arr.getBoolean(R.styleable.GaugeView_loading, false)

        arr.recycle()


        arcPaint.strokeWidth = strokeSize.toFloat()
        arcPaint.isAntiAlias = true

        textPaint.isAntiAlias = true
        unitPaint.isAntiAlias = true
    }

    private fun drawArc(canvas: Canvas, sweepAngle: Float, @ColorInt color: Int) {
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.color = color
        arcPaint.shader = null
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint)
    }

    /**
     * baselineY is the label's baseline. When it is null, the baseline sits half
     * the label's height below the vertical centre. valueTextBounds is overwritten as scratch
     * space.
     */
    private fun drawLabel(canvas: Canvas, baselineY: Float?) {
        label?.let {
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.textSize = labelSize.toFloat()
            textPaint.color = labelColor

            val labelY: Float
            if (baselineY == null) {
                textPaint.getTextBounds(it, 0, it.length, valueTextBounds)
                labelY = centroVerticale + valueTextBounds.height() / 2f
            } else {
                labelY = baselineY
            }

            // Ellipsized to the full view width, not the arc's inner width, so a long label may
            // cross the arc.
            val labelDaMostrare = TextUtils.ellipsize(it, textPaint, width.toFloat(), TextUtils.TruncateAt.END).toString()

            canvas.drawText(labelDaMostrare, centroOrizzontale, labelY, textPaint)
        }
    }

    private fun drawPointer(canvas: Canvas, radius: Float, angleDegree: Float) {
        val angleRad = Math.toRadians(angleDegree.toDouble())

        arcPaint.style = Paint.Style.FILL_AND_STROKE
        arcPaint.color = pointColor

        // Subtracting cos and sin places the dot at angleDegree plus 180 in canvas terms; angle 90
        // with centre (150, 100) and radius 84 gives (150, 16), the top of the circle.
        val x = (centroOrizzontale - cos(angleRad) * radius).toFloat()
        val y = (centroVerticale - sin(angleRad) * radius).toFloat()

        canvas.drawCircle(x, y, pointSize.toFloat(), arcPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val strokeMediaSize = strokeSize.toFloat() + pointSize
        // The circle fits the smaller side. For example, 300x200 px with stroke 8 and point 8
        // gives margin 16, side 200, inner side 168 and radius 84.
        val sideSquare = if (width < height) width else height
        val sideLessMargin = sideSquare - strokeMediaSize * 2f
        val radius = sideLessMargin / 2f

        // These reduce to the centre minus or plus the radius; the example gives bounds (66, 16,
        // 234, 184).
        val left = (width - strokeMediaSize * 2f) / 2f - radius + strokeMediaSize
        val top = (height - strokeMediaSize * 2f) / 2f - radius + strokeMediaSize
        val right = (width - strokeMediaSize * 2f) / 2f - radius + strokeMediaSize + sideLessMargin
        val bottom = (height - strokeMediaSize * 2f) / 2f - radius + strokeMediaSize + sideLessMargin
        arcBounds.set(left, top, right, bottom)

        //Arco di riferimento
        val referenceArcAngle = if (loading) 360f else 250f
        drawArc(canvas, referenceArcAngle, strokeColor)

        //Caricamento ...
        if (loading) {
            // Angle 0 puts the dot at the left edge, and it then moves clockwise.
            drawPointer(canvas, radius, loadingAngle.toFloat())
            drawLabel(canvas, null)
            return
        }

        //Arco di valore
        if (!value.isNaN()) {
            // Maps value linearly onto 0 to 250 degrees; a range of 0 to 100 with value 40 gives
            // 100 degrees.
            var valueSweep = (value - minValue) * 250f / (maxValue - minValue)

            // Out-of-range values clamp to the ends, and an inverted range shows an empty arc.
            if (value > maxValue)
                valueSweep = 250f
            if (value < minValue || minValue > maxValue)
                valueSweep = 0f

            drawArc(canvas, valueSweep, pointColor)

            // drawPointer adds 180, so valueSweep minus 35 lands at canvas angle 145 plus
            // valueSweep, which is the arc's end; a sweep of 125 gives 90, the top.
            val pointerAngle = valueSweep + 55f - 90f //L'angolo iniziale dipende da "startAngle" (ovvero 145°)
            drawPointer(canvas, radius, pointerAngle)
        }

        //Testo principale
        val valueStr = if (!value.isNaN()) {
            value.toDouble().formatNumber(decimals, decimals)
        } else {
            "-"
        }

        textPaint.textSize = valueSize.toFloat()
        textPaint.color = valueColor
        textPaint.getTextBounds(valueStr, 0, valueStr.length, valueTextBounds)

        // Integer division: text 50 px tall puts the baseline 16 px below the centre.
        val valueY = centroVerticale + valueTextBounds.height() / 3
        // With no value, the unit is hidden even if it is set.
        if (unit == null || value.isNaN()) {
            // Solo valore, centrato
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(valueStr, centroOrizzontale, valueY, textPaint)
        } else {
            // Valore + unità affiancate
            unitPaint.textSize = textPaint.textSize / 2.2f
            unitPaint.color = unitColor
            unitPaint.getTextBounds(unit!!, 0, unit!!.length, unitTextBounds)

            val totalWidth = valueTextBounds.width() + unitGap + unitTextBounds.width()
            val maxWidth = sideLessMargin - 6.dpToPx()

            val valueX: Float
            val unitX: Float
            // Side by side, the pair is centred as one block: the value is left-aligned at its
            // left edge and the unit right-aligned at its right edge, on a shared baseline.
            if (totalWidth < maxWidth) {
                // Stanno affiancati
                textPaint.textAlign = Paint.Align.LEFT
                unitPaint.textAlign = Paint.Align.RIGHT
                valueX = centroOrizzontale - totalWidth / 2
                unitX = centroOrizzontale + totalWidth / 2
            } else {
                // Non ci stanno: impilati
                textPaint.textAlign = Paint.Align.CENTER
                unitPaint.textAlign = Paint.Align.CENTER

                canvas.drawText(valueStr, centroOrizzontale, valueY, textPaint)
                val unitY = valueY + unitTextBounds.height() + unitGap
                canvas.drawText(unit!!, centroOrizzontale, unitY, unitPaint)

                // Label sotto
                drawLabel(canvas, sideLessMargin + (height - sideSquare) / 2f)
                // Skips the final label call, which uses the same baseline: the arc bounds' bottom
                // minus the margin, 168 in the example, inside the bottom opening.
                return
            }

            // Affiancati: disegno separato
            canvas.drawText(valueStr, valueX, valueY, textPaint)
            canvas.drawText(unit!!, unitX, valueY, unitPaint)
        }

        // Label sotto
        drawLabel(canvas, sideLessMargin + (height - sideSquare) / 2f)
    }

}
