/*
 * Reads the tapped index and certificate list from the launching intent. It shows them in a
 * horizontal pager that starts on that index, with side padding so neighbouring pages show at the
 * edges.
 */
package nl.valvivel.hse.certificates.certificates

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_my_certificates_detail.*
import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.extensions.dpToPx
import nl.valvivel.hse.models.Certificate

internal const val POSITION_EXTRA = "position_extra"
internal const val ITEMS_EXTRA = "items_extra"

class MyCertificatesDetailActivity : BaseActivity() {

    /**
     * Falls back to 0, the first page, when the extra is absent.
     */
    private val position: Int by lazy { intent.getIntExtra(POSITION_EXTRA, 0) }
    /**
     * Null when the intent has no extras or no list. The cast to ArrayList is unchecked.
     */
    private val certificates: ArrayList<Certificate>? by lazy { intent.extras?.get(ITEMS_EXTRA) as ArrayList<Certificate>? }

    override fun onErrorOccurred(error: ErrorCodes) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_certificates_detail)

        pager.adapter = CertificatesPagerAdapter(MyCertificatesViewModel(), certificates)
        pager.currentItem = position
        // With clipping off, the 21dp side padding shows the edges of the neighbouring pages
        // instead of blank space.
        pager.clipToPadding = false
        pager.setPadding(21.dpToPx, 0, 21.dpToPx, 0)
        pager.pageMargin = 8.dpToPx

        back.setOnClickListener { finish() }
    }

    override fun showBusy(busy: Boolean) {}
}
