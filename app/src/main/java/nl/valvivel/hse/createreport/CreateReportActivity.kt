/*
 * Runs a screen for creating or editing a report. The screen has one form row inside a
 * RecyclerView, photo attachments, a report type spinner, and switches for current location and
 * public visibility. onCreate copies values from the view model into the widgets once, then text
 * and switch listeners write every later edit back to it. While use-location is on and permission
 * is granted, location updates are reverse-geocoded on an IO coroutine and written into the
 * location field. Photos come through Shutter, whose listener is kept on the view model so
 * onActivityResult can forward results to it.
 */
package nl.valvivel.hse.createreport

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.widget.RxTextView
import com.levibostian.shutter_android.Shutter
import com.levibostian.shutter_android.builder.ShutterResultCallback
import com.levibostian.shutter_android.vo.ShutterResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nl.boydroid.grantMe
import nl.cura.cursistenapp.R
import nl.valvivel.hse.architecture.BaseActivity
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.extensions.inflate
import nl.valvivel.hse.room.models.Report
import nl.valvivel.hse.swagger.models.Attachment

class CreateReportActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * Created on first access and passed to setErrorHandler at that moment, so view model errors
     * reach onErrorOccurred.
     */
    internal val viewModel by lazy { ViewModelProviders.of(this)[CreateReportViewModel::class.java].also { setErrorHandler(it) } }
    private val client by lazy { LocationServices.getFusedLocationProviderClient(this) }
    /**
     * Insertion order matters: onCreate turns a type into a spinner position by its index among
     * these keys, and onItemSelected turns a position back into a type through
     * R.array.reportTypeOptions. For example, "Danger" is index 1, so both lists must keep the
     * same order.
     */
    private val imageByType = linkedMapOf(
            "Compliment" to R.drawable.compliment,
            "Danger" to R.drawable.danger,
            "Accident" to R.drawable.accident,
            "Complaint" to R.drawable.complaint
    )


    companion object {
        // The value under this key is cast to Report in onCreate, so it must be a serialized
        // Report.
        const val EXTRA_EXISTING_REPORT: String = "existing_report"
        const val EXTRA_RESULT_MESSAGE: String = "result_message"
    }

    override fun showBusy(busy: Boolean) {
    }

    override fun onErrorOccurred(error: ErrorCodes) {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintLayout), error.errorMessage, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Inflated once with the RecyclerView as parent and then given to CreateReportAdapter. Every
     * form widget is looked up through this view rather than the activity layout.
     */
    internal val newReportView by lazy {
        findViewById<RecyclerView>(R.id.createReportRecyclerView).inflate(R.layout.new_report_item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_report)

        // The existing report is loaded before the fields below are filled, so an edit starts from
        // its stored values.
        if (intent.hasExtra(EXTRA_EXISTING_REPORT)) {
            viewModel.setReport(intent.getSerializableExtra(EXTRA_EXISTING_REPORT) as Report)
        }

        val layoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
            stackFromEnd = true
        }

        findViewById<RecyclerView>(R.id.createReportRecyclerView).layoutManager = layoutManager

        // Set initial values from viewmodel
        newReportView.findViewById<EditText>(R.id.createReportTitle).setText(viewModel.title)
        newReportView.findViewById<EditText>(R.id.createReportDescription).setText(viewModel.description)
        newReportView.findViewById<EditText>(R.id.createReportLocation).setText(viewModel.location)
        newReportView.findViewById<Spinner>(R.id.createReportType).also { spinner ->
            spinner.setSelection(imageByType.keys.toList().indexOf(viewModel.reportType))
            // Called directly because the spinner listener is only attached further down, so the
            // initial setSelection cannot update the type image.
            setReportType(viewModel.reportType)
        }


        // Attachments list
        val createReportAdapter = CreateReportAdapter(newReportView) { adapter ->
            takePicture { imagePath -> onImageTaken(adapter, imagePath) }
        }
        viewModel.attachments.observe(this@CreateReportActivity, Observer<List<Attachment>> { attachments ->
            createReportAdapter.setAttachments(attachments)
        })

        // Set callback on attachment change
        val itemTouchHelper = ItemTouchHelper(AttachmentItemTouchHelper(object : ItemTouchHelperListener {
            override fun onItemDismiss(position: Int) {
                // The attachment is read before the adapter removes its row.
                val attachment = createReportAdapter.getItem(position)
                createReportAdapter.removeItem(position)
                // Once the view model has handled the delete, the report it passes back replaces
                // the current one.
                viewModel.onDeleteAttachment(attachment) { viewModel.setReport(it) }
            }
        }))
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.createReportRecyclerView))

        findViewById<RecyclerView>(R.id.createReportRecyclerView).adapter = createReportAdapter
        findViewById<RecyclerView>(R.id.createReportRecyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {})

        // A null value counts as enabled, which matches the defaults used in onStart and for the
        // switch.
        viewModel.useCurrentLocation.observe(this, Observer<Boolean> { handleUseCurrentLocationChange(it ?: true) })
        viewModel.savedState.observe(this, Observer<CreateReportViewModel.SavedState> { savedState ->
            val notificationText = when(savedState) {
                CreateReportViewModel.SavedState.NOT_SAVED -> ""
                CreateReportViewModel.SavedState.SAVED_LOCALLY -> getString(R.string.report_saved_locally)
                CreateReportViewModel.SavedState.SAVED_ONLINE -> getString(R.string.report_saved)
                else -> ""
            }
            // NOT_SAVED and any unexpected state clear the notification text.
            newReportView.findViewById<TextView>(R.id.savedNotification).text = notificationText
        })

        findViewById<TextView>(R.id.createReportDone).setOnClickListener {
            // The result and finish happen only when setReportAsFinal calls back, so a failed save
            // leaves the screen open.
            viewModel.setReportAsFinal {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT_MESSAGE, getString(R.string.report_saved)))
                finish()
            }
        }
        newReportView.findViewById<Spinner>(R.id.createReportType).onItemSelectedListener = this
        // Initial checked states are set before the change listeners are attached, so setting them
        // does not call back into the view model.
        newReportView.findViewById<Switch>(R.id.useLocationSwitch).isChecked = viewModel.useCurrentLocation.value ?: true
        newReportView.findViewById<Switch>(R.id.publicSwitch).isChecked = viewModel.publicReport.value ?: false

        // Listen to changes in text
        RxTextView.textChanges(newReportView.findViewById<EditText>(R.id.createReportTitle))
                .subscribe { viewModel.title = it.toString() }
        // RxTextView emits the current text on subscribe, so each property is written once right
        // away with the value just set.
        RxTextView.textChanges(newReportView.findViewById<EditText>(R.id.createReportDescription))
                .subscribe { viewModel.description = it.toString() }
        RxTextView.textChanges(newReportView.findViewById<EditText>(R.id.createReportLocation))
                .subscribe { viewModel.location = it.toString() }

        // The view model updates useCurrentLocation, and the observer above then starts or stops
        // location updates.
        newReportView.findViewById<Switch>(R.id.useLocationSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setUseCurrentLocation(isChecked)
        }
        newReportView.findViewById<Switch>(R.id.publicSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setUsePublicReport(isChecked)
        }

        findViewById<TextView>(R.id.createReportBack).setOnClickListener { onBackPressed() }
    }

    /**
     * The photo appears in the list at once with an empty id, before the view model has processed
     * the path.
     */
    internal fun onImageTaken(adapter: CreateReportAdapter, imagePath: String) {
        adapter.addAttachment(Attachment("", Attachment.Type.Photo, imagePath))
        viewModel.onAddAttachment(imagePath)
    }

    override fun onStart() {
        super.onStart()
        // Updates are requested again here because onStop removes them. The permission prompt may
        // appear again on each start.
        handleUseCurrentLocationChange(viewModel.useCurrentLocation.value ?: true)
    }

    override fun onStop() {
        // Updates stop while stopped and are requested again from onStart.
        client.removeLocationUpdates(locationCallback)
        super.onStop()
    }


    /**
     * Only requests updates after grantMe reports the permission as granted; when disabled, any
     * active updates are removed.
     */
    private fun handleUseCurrentLocationChange(useCurrentLocationEnabled: Boolean) {
        if (useCurrentLocationEnabled) {
            grantMe(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), { granted: Boolean ->
                if (granted) client.requestLocationUpdates(LocationRequest.create(), locationCallback, null)
            })
        } else client.removeLocationUpdates(locationCallback)
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Geocoder lookups can block, so they run on the IO dispatcher. Any exception is
            // swallowed and the field is left as it was.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val geocoder = Geocoder(applicationContext)
                    // Asks for at most one address, so only index 0 is read and an empty result
                    // changes nothing.
                    val locationName = geocoder.getFromLocation(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude,
                            1)
                    if (locationName.isNotEmpty()) {
                        runOnUiThread {
                            // setText goes back to the UI thread, and the text watcher on this
                            // field then copies the address into viewModel.location.
                            newReportView.findViewById<EditText>(R.id.createReportLocation).setText(locationName[0].getAddressLine(0) ?: "")
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position indexes the same string array that fills the spinner, and that order must
        // match imageByType.
        resources.getStringArray(R.array.reportTypeOptions)[position].also { selectedVal ->
            setReportType(selectedVal)
        }
    }

    private fun setReportType(selectedVal: String) {
        viewModel.reportType = selectedVal
        // A type missing from imageByType still becomes the report type, but the image stays as it
        // was.
        imageByType[selectedVal]?.let { typeImage ->
            newReportView.findViewById<ImageView>(R.id.typeImage).setImageResource(typeImage)
        }
    }

    /**
     * fromGallery defaults to true, so the attachment adapter's callback picks from the gallery. A
     * result with no file path is dropped, and errors are ignored.
     */
    internal fun takePicture(fromGallery: Boolean = true, onImageTaken: (String) -> Unit) {
        val callback = object : ShutterResultCallback {
            override fun onComplete(result: ShutterResult) {
                result.absoluteImageFilePath?.let { onImageTaken(it) }
            }

            override fun onError(humanReadableErrorMessage: String, error: Throwable) {
            }
        }
        grantMe(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), { granted: Boolean ->
            if (granted) {
                // The listener is kept on the view model so it outlives the activity while the
                // camera or gallery is open.
                viewModel.shutterResultListener = if (fromGallery) Shutter.with(this).getPhotoFromGallery().snap(callback)
                else Shutter.with(this).takePhoto().usePrivateAppExternalStorage().snap(callback)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Shutter sees the result first, and super runs only when Shutter reports it did not
        // handle it.
        viewModel.shutterResultListener?.let {
            if (!it.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }

        }
    }

}
