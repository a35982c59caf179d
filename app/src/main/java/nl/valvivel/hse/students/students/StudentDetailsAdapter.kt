/*
 * Shows one student's profile on a single ViewPager page and, on request, a dialog with a QR code
 * built from part of that profile. Construction asks the view model for the details. When they
 * arrive, the adapter stores them and calls notifyDataSetChanged. Because getItemPosition reports
 * POSITION_NONE, the pager then discards the page and calls instantiateItem again, which fills the
 * fields from the stored result. A page built before the data arrives keeps the layout's default
 * text, and its QR button does nothing. A build flag decides whether the page shows a logout row
 * with the signed-in email or hides it.
 */
package nl.valvivel.hse.students.students

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import java.text.SimpleDateFormat
import java.util.Locale
import nl.valvivel.android.HseApp.BuildConfig
import nl.valvivel.android.HseApp.R
import nl.valvivel.course_app.api.model.StudentDetailsResult
import nl.valvivel.hse.architecture.injector
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.repositories.AuthorizationRepository
import nl.valvivel.hse.tools.Helpers
import org.json.JSONObject

class StudentDetailsAdapter(private val studentDetailViewModel: StudentDetailViewModel): PagerAdapter() {
    private val authorizationRepository = injector.authorizationRepository()
    /**
     * Stays null until the view model callback delivers a result, and instantiateItem skips all
     * field filling while it is null.
     */
    private var studentDetails: StudentDetailsResult? = null

    init {
        // Each time this callback runs, it replaces the stored result and triggers a rebuild of
        // the page, so later deliveries also reach the screen.
        studentDetailViewModel.getStudentDetails {
            studentDetails = it
            notifyDataSetChanged()
        }
    }
    /**
     * Exactly one page, so position is always 0 in the calls below.
     */
    override fun getCount(): Int {
        return 1
    }

    /**
     * The page object returned by instantiateItem is the inflated view itself, so an identity
     * comparison is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Without POSITION_NONE, the pager would keep the existing page after notifyDataSetChanged,
     * and a page built before the data arrived would never be refilled.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val content = container.inflate(nl.cura.cursistenapp.R.layout.student_detail) as ViewGroup

        // When the details are still null, this whole block is skipped and no click listener is
        // set on the QR button.
        studentDetails?.let { studentDetails ->

            val studentName: TextView = content.findViewById(R.id.studentName)
            val nickname = content.findViewById<TextView>(R.id.nickname)
            val lastName = content.findViewById<TextView>(R.id.lastName)
            val dateOfBirth = content.findViewById<TextView>(R.id.dateOfBirth)
            val gender = content.findViewById<TextView>(R.id.gender)
            val email = content.findViewById<TextView>(R.id.email)
            val company = content.findViewById<TextView>(R.id.company)
            val department = content.findViewById<TextView>(R.id.department)
            val personnelNumber = content.findViewById<TextView>(R.id.personnelNumber)
            val initials = content.findViewById<TextView>(R.id.initials)
            val insertion = content.findViewById<TextView>(R.id.insertion)
            val maidenName = content.findViewById<TextView>(R.id.maidenName)
            val maidenNameInsertion = content.findViewById<TextView>(R.id.maidenNameInsertion)
            val title = content.findViewById<TextView>(R.id.title)
            val birthTown = content.findViewById<TextView>(R.id.birthTown)
            val address = content.findViewById<TextView>(R.id.address)
            val postalCode = content.findViewById<TextView>(R.id.postalCode)
            val city = content.findViewById<TextView>(R.id.city)
            val country = content.findViewById<TextView>(R.id.country)
            val phoneNumber = content.findViewById<TextView>(R.id.phoneNumber)
            val mobile = content.findViewById<TextView>(R.id.mobile)
            val extensionNumber = content.findViewById<TextView>(R.id.extensionNumber)
            val fax = content.findViewById<TextView>(R.id.fax)
            val function = content.findViewById<TextView>(R.id.function)
            val manager = content.findViewById<TextView>(R.id.manager)

            // Birth dates show as day-month-year, for example 5 March 1990 becomes 05-03-1990. A
            // null date shows "-" like the other fields.
            val dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

            // Unlike the other fields, the header uses empty strings instead of "-" and trims the
            // result. For example, name "Anna" with a null last name shows "Anna" without a
            // trailing space, and two nulls show an empty header.
            studentName.text = String.format("%s %s", studentDetails.name.orEmpty(), studentDetails.lastName.orEmpty()).trim()
            nickname.text = studentDetails.name ?: "-"
            lastName.text = studentDetails.lastName ?: "-"
            email.text = studentDetails.email ?: "-"
            gender.text = studentDetails.gender ?: "-"
            company.text = studentDetails.company ?: "-"
            department.text = studentDetails.department ?: "-"
            personnelNumber.text = studentDetails.personnelNumber ?: "-"
            dateOfBirth.text = studentDetails.dateOfBirth?.let{dateFormatter.format(it)} ?: "-"
            initials.text = studentDetails.initials ?: "-"
            insertion.text = studentDetails.insertion ?: "-"
            maidenName.text = studentDetails.maidenName ?: "-"
            maidenNameInsertion.text = studentDetails.maidenNameInsertion ?: "-"
            title.text = studentDetails.title ?: "-"
            birthTown.text = studentDetails.birthTown ?: "-"
            address.text = studentDetails.address ?: "-"
            postalCode.text = studentDetails.postalCode ?: "-"
            city.text = studentDetails.city ?: "-"
            country.text = studentDetails.country ?: "-"
            phoneNumber.text = studentDetails.phoneNumber ?: "-"
            mobile.text = studentDetails.mobile ?: "-"
            extensionNumber.text = studentDetails.extensionNumber ?: "-"
            fax.text = studentDetails.fax ?: "-"
            function.text = studentDetails.function ?: "-"
            manager.text = studentDetails.manager ?: "-"

            val qrButton = content.findViewById<ImageView>(R.id.qrButton)
            // The listener captures the details present when this page was built. A later delivery
            // rebuilds the page, so the listener is replaced along with it.
            qrButton.setOnClickListener {
                displayQR(studentDetails, content.context)
            }
        }
        
        // With the flag set, the logout row starts logout through the view model and shows the
        // email held by the authorization repository. Otherwise the row is hidden entirely.
        if(BuildConfig.HAS_BOTTOM_NAVIGATION) {
            content.findViewById<View>(R.id.logoutLayout).setOnClickListener{ studentDetailViewModel.doLogout() }
            val menuEmail: TextView = content.findViewById<View>(R.id.logoutLayout).findViewById(R.id.menuEmail)

            menuEmail.text = authorizationRepository.email
        } else {
            content.findViewById<View>(R.id.logoutLayout).visibility = View.GONE
        }

        // PagerAdapter requires instantiateItem to add its view to the container itself;
        // destroyItem removes it again.
        container.addView(content)

        return content
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Encodes eight fields as JSON for the QR code. With org.json, putting a null value removes
     * that key, so fields the student lacks are missing from the payload rather than written as
     * null.
     */
    internal fun displayQR(student: StudentDetailsResult, context: Context) {
        val studentObj = JSONObject()

        studentObj.put("Id", student.id)
        studentObj.put("Firstname", student.name)
        studentObj.put("Surname", student.lastName)
        studentObj.put("EmailAddress", student.email)
        studentObj.put("DateOfBirth", student.dateOfBirth)
        studentObj.put("CompanyName", student.company)
        studentObj.put("Initials", student.initials)
        studentObj.put("CompanyId", student.companyId)

        val qrLayoutInflater = LayoutInflater.from(context)
        // The layout is inflated with no parent because the dialog supplies its own container
        // through setView.
        val qrLayout = qrLayoutInflater.inflate(nl.cura.cursistenapp.R.layout.qr_dialog, null, false)

        val qrCodeLayout: ConstraintLayout = qrLayout.findViewById(R.id.qrLayout)
        qrCodeLayout.visibility = View.VISIBLE

        val qrImage = qrLayout.findViewById<ImageView>(R.id.qrCode)
        // The QR bitmap is sized from the image's width, which is 0 until layout has run. A
        // freshly inflated view has not been laid out yet, so the listener branch is the one that
        // handles that state.
        when {
            ViewCompat.isLaidOut(qrImage) && !qrImage.isLayoutRequested -> {
                val b = Helpers().generateQRCode(qrLayout.findViewById<ImageView>(R.id.qrCode).width, studentObj.toString(), Color.WHITE, Color.BLACK)
                qrLayout.findViewById<ImageView>(R.id.qrCode).setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.width, b.height))
            }
            else -> {
                // The QR code is sized to the image, so wait until it has been laid out
                qrImage.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                    ) {
                        // The listener removes itself first, so later layout passes of the same
                        // view do not regenerate the code.
                        view.removeOnLayoutChangeListener(this)
                        // The width is read after layout here, so the generated bitmap matches the
                        // size the image was given.
                        val b = Helpers().generateQRCode(qrLayout.findViewById<ImageView>(R.id.qrCode).width, studentObj.toString(), Color.WHITE, Color.BLACK)
                        qrLayout.findViewById<ImageView>(R.id.qrCode).setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.width, b.height))
                    }
                })
            }
        }
        // The dialog is created and shown after the layout listener is registered, and showing it
        // triggers the layout pass that fires the listener.
        AlertDialog.Builder(context)
                .setView(qrLayout)
                .setCancelable(true)
                .create().also {
                    // A transparent window background leaves only the inflated layout's own
                    // background visible. If the dialog has no window, this step is skipped and
                    // the dialog is still shown.
                    it.window?.run { setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
                    it.show()
                }
    }
}
