@file:JvmName("CertificatesPagerAdapterKt")

package nl.valvivel.hse.certificates.certificates

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

import nl.valvivel.android.HseApp.R

@Throws(IOException::class)
internal fun renderFirstPdfPage(context: Context, pdfFile: File, certificateLayout: ViewGroup) {
    // A null renderer leaves the page unchanged. use closes the renderer however the block ends,
    // as long as no page is left open.
    val renderer: PdfRenderer? = pdfFile.openRenderer()
    renderer?.use {
        if (it.pageCount == 0) return
        val page = it.openPage(0)
        // PdfRenderer page sizes are in points, so the bitmap has one pixel per point.
        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        certificateLayout.findViewById<ImageView>(R.id.pdfImage).setImageBitmap(bitmap)
        // PdfRenderer allows one open page at a time, and pages must be closed before the renderer
        // is.
        page.close()
        certificateLayout.findViewById<ImageView>(R.id.pdfImage).setOnClickListener {
            openPdf(context, pdfFile)
        }
    }
}

private fun openPdf(context: Context, pdfFile: File) {
    Intent(Intent.ACTION_VIEW).apply {
        // The authority must match the FileProvider declared in the manifest.
        val photoURI = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", pdfFile)
        setDataAndType(photoURI, "application/pdf")
        // The read grant lets the viewer app open the cached file. NO_HISTORY keeps the viewer out
        // of the back stack.
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(this)
    }
}

private fun File.openRenderer(): PdfRenderer? {
    val fileDescriptor = ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY)
    // The renderer takes ownership of the descriptor and closes it when the renderer is closed.
    return fileDescriptor?.let { PdfRenderer(it) }
}
