/*
 * Pages through certificates, each page showing the name, the acquired and valid dates, an expiry
 * label and a thumbnail of the certificate PDF's first page. instantiateItem inflates a page, asks
 * the view model to fetch the PDF into the cache directory and, in the callback, records the file
 * by position, renders page one and hides the spinner. destroyItem deletes that cached file.
 * Tapping the thumbnail opens the file in an external PDF viewer through a FileProvider URI.
 */
package nl.valvivel.hse.certificates.certificates

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.snackbar.Snackbar
import com.microsoft.appcenter.analytics.Analytics

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import nl.valvivel.android.HseApp.R
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.models.Certificate

class CertificatesPagerAdapter(
    val myCertificatesViewModel: MyCertificatesViewModel,
    val certificates: ArrayList<Certificate>?
) : PagerAdapter() {

    /**
     * Maps page position to its fetched PDF so destroyItem can delete the cache file for that
     * page.
     */
    private val pdfFiles = SparseArray<File>()
    private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

    /**
     * A null certificate list yields an empty pager.
     */
    override fun getCount(): Int = certificates?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val certificateLayout = container.inflate(nl.cura.cursistenapp.R.layout.certificate_item) as ViewGroup
        // PagerAdapter expects instantiateItem to attach the page itself, and the returned root
        // view becomes the key checked in isViewFromObject.
        container.addView(certificateLayout)
        val certificate = certificates?.get(position)
        certificate?.let {
            with (it) {
                // Certificates without an id get no PDF request, but their text fields are still
                // filled below.
                if (id != null) {
                    val cacheDir: File = context.cacheDir
                    myCertificatesViewModel.getCertificatePdf(cacheDir, id) { pdfFile ->
                        certificateLayout.findViewById<ProgressBar>(R.id.loadingPdf).visibility = View.GONE
                        if (pdfFile != null) {
                            // Recorded before rendering, so the file is still deleted on destroy
                            // if rendering fails.
                            pdfFiles.put(position, pdfFile)
                            try {
                                renderFirstPdfPage(context, pdfFile, certificateLayout)
                            } catch (e: IOException) {
                                Analytics.trackEvent("Error opening PDF for certificate with name [$name] => id is $id")
                                Snackbar.make(certificateLayout, nl.cura.cursistenapp.R.string.unknown_error, Snackbar.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                certificateLayout.findViewById<TextView>(R.id.certificateName).text = name
                // Missing dates show as "-", so a certificate with neither date reads "- / -".
                val acquired = dateAcquired?.let { d -> dateFormat.format(d) } ?: "-"
                val valid = validThru?.let { d -> dateFormat.format(d) } ?: "-"
                certificateLayout.findViewById<TextView>(R.id.validPeriod).text = "$acquired / $valid"
                // The label shows only when validThru is before now; a null validThru gives null
                // rather than true, so the label stays hidden.
                certificateLayout.findViewById<TextView>(R.id.status).visibility = if (validThru?.before(Date()) == true) View.VISIBLE else View.GONE
            }
        }
        return certificateLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        pdfFiles[position]?.delete()
        container.removeView(obj as View)
    }

    // Forces the pager to recreate every page when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are identified by the root view that instantiateItem returns.
        return view === obj
    }
}

/**
 * Draws page one at one pixel per point into an ARGB bitmap at 4 bytes per pixel, so a 595×842
 * page takes about 2 MB. It then makes the image open the full file on tap.
 */
@Throws(IOException::class)
internal fun renderFirstPdfPage(context: Context, pdfFile: File, certificateLayout: ViewGroup) {
    // A null renderer leaves the page unchanged. use closes the renderer however the block ends,
    // as long as no page is left open.
    val renderer: PdfRenderer? = pdfFile.openRenderer()
    renderer?.use {
        if (it.pageCount == 0) return
        val page = it.openPage(0)
        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        certificateLayout.findViewById<ImageView>(R.id.pdfImage).setImageBitmap(bitmap)
        // Closed before the block ends, since the renderer allows only one open page at a time.
        page.close()
        certificateLayout.findViewById<ImageView>(R.id.pdfImage).setOnClickListener {
            openPdf(context, pdfFile)
        }
    }
}

/**
 * Passes the file to another app as a content URI from the provider named by the package name plus
 * ".fileprovider". The read grant lets the viewer open it, and NO_HISTORY keeps the viewer off the
 * back stack once left.
 */
private fun openPdf(context: Context, pdfFile: File) {
    Intent(Intent.ACTION_VIEW).apply {
        val photoURI = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", pdfFile)
        setDataAndType(photoURI, "application/pdf")
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(this)
    }
}

/**
 * A missing file makes open throw FileNotFoundException, an IOException that the adapter's catch
 * turns into the error snackbar; closing the renderer also closes this descriptor.
 */
private fun File.openRenderer(): PdfRenderer? {
    val fileDescriptor = ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY)
    return fileDescriptor?.let { PdfRenderer(it) }
}
