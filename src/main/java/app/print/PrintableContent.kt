/*
 * onLayout stores the print attributes and reports a single page. onWrite then builds a PDF page
 * with those attributes, draws the view's bitmap at the top-left of the content area keeping its
 * aspect ratio, and writes the document to the destination descriptor.
 */
package app.print

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import android.view.View
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prints a view as one page: the view is drawn into a bitmap and scaled to fit the page. A null
 * view prints an empty page.
 */
class PrintableContent(private val activity: Activity, private val view: View?) : PrintDocumentAdapter() {
    /**
     * An empty title gives the file name document.pdf; otherwise the name is the title plus .pdf.
     */
    var title: String = ""
    /**
     * Set by onLayout and read by onWrite. If it is null, default attributes are used.
     */
    private var attributes: PrintAttributes? = null

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        attributes = newAttributes
        val info = PrintDocumentInfo.Builder(if (title.isEmpty()) "document.pdf" else "$title.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(1)
            .build()
        // The layout counts as changed only when the new attributes differ from the previous ones.
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        val document = PrintedPdfDocument(activity, attributes ?: PrintAttributes.Builder().build())
        val page = document.startPage(0)
        val v = view
        // A view that is not yet measured (zero width or height) leaves the page blank.
        if (v != null && v.width > 0 && v.height > 0) {
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
            val area = page.info.contentRect
            // The smaller ratio makes both sides fit. A 1000x500 view in a 500x500 area gives 0.5
            // and is drawn at 500x250.
            val scale = minOf(area.width().toFloat() / v.width, area.height().toFloat() / v.height)
            val dst = Rect(area.left, area.top, area.left + (v.width * scale).toInt(), area.top + (v.height * scale).toInt())
            page.canvas.drawBitmap(bitmap, null, dst, null)
        }
        document.finishPage(page)
        try {
            // The single page is reported as ALL_PAGES, whatever the pages argument asks for.
            FileOutputStream(destination.fileDescriptor).use { document.writeTo(it) }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback.onWriteFailed(e.toString())
        } finally {
            // The document is closed on both success and failure.
            document.close()
        }
    }
}
