/*
 * Fetches an icon published as a PDF and turns its first page into a tinted drawable. On its own
 * background thread each call downloads the PDF into a temporary file in the cache directory,
 * because PdfRenderer reads from a file descriptor, not a stream. It then renders page 0 at the
 * page's own size into an ARGB bitmap, deletes the file and hands the wrapped drawable to the
 * callback. A failing download or render is only logged, and the callback then never runs.
 */
package com.meltarix.portal.ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.net.URL
import kotlin.concurrent.thread
import timber.log.Timber

/** Icons served as one-page PDFs (vector art): fetched, drawn to a bitmap and tinted. */
class PdfImageUtil(private val context: Context) {

    /** Calls [onLoaded] on a background thread; [tintColor] Int.MIN_VALUE keeps the icon's colours. */
    fun downloadPdfImage(url: String, tintColor: Int, onLoaded: (Drawable) -> Unit) {
        // Each call starts a new thread, so a caller that updates views in onLoaded must move to
        // the main thread itself.
        thread(name = "pdf-icon") {
            try {
                val file = File.createTempFile("icon", ".pdf", context.cacheDir)
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                val bitmap = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                    renderer.openPage(0).use { page ->
                        Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888).also {
                            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                }
                file.delete()
                onLoaded(BitmapDrawable(context.resources, bitmap).apply {
                    if (tintColor != Int.MIN_VALUE) setTint(tintColor)
                    setTintMode(PorterDuff.Mode.SRC_IN)
                })
            } catch (e: Exception) {
                Timber.w(e, "Icon %s not loaded", url)
            }
        }
    }
}
