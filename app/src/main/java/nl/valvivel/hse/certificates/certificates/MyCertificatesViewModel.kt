/*
 * Fetches certificate data through the inherited api inside coroutines and reports results through
 * callbacks. Failures go to the inherited error value instead. HTTP 401 and 404 map to dedicated
 * error codes, and every other failure maps to UNKNOWN_ERROR.
 */
package nl.valvivel.hse.certificates.certificates

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import nl.valvivel.hse.architecture.BaseViewModel
import nl.valvivel.hse.architecture.ErrorCodes
import nl.valvivel.hse.models.Certificate
import retrofit2.HttpException
import timber.log.Timber

class MyCertificatesViewModel : BaseViewModel() {

    /**
     * The listener runs only on success. On failure the caller receives nothing and must rely on
     * the error value.
     */
    fun getCertificates(resultListener: (ArrayList<Certificate>) -> Unit) {
        launch {
            showBusy.value = true

            try {
                resultListener(ArrayList(api.getStudentCertificates()))
            } catch (e: HttpException) {
                error.value = when (e.code()) {
                    401 -> ErrorCodes.ERROR_UNAUTHORIZED
                    404 -> ErrorCodes.ERROR_NO_CERTIFICATES_FOUND
                    else -> ErrorCodes.UNKNOWN_ERROR
                }

                Timber.e(e)
            } catch (e: Throwable) {
                Timber.e(e)
                error.value = ErrorCodes.UNKNOWN_ERROR
            }

            // Both catch blocks swallow the exception, so the busy flag is cleared after success
            // and failure alike.
            showBusy.value = false
        }
    }

    /**
     * Unlike getCertificates, this always invokes the listener and passes null when the download
     * fails before a file is created.
     */
    fun getCertificatePdf(fileDir: File, certificateId: Int, resultListener: (File?) -> Unit) {
        launch {
            var pdf: File? = null

            try {
                val pdfBody = api.getStudentCertificatePdf(certificateId)
                // The null suffix gives the file the default ".tmp" extension inside fileDir.
                pdf = File.createTempFile("pdf", null, fileDir)
                // use closes the stream even when the write throws.
                FileOutputStream(pdf).use { fileOutputStream ->
                    fileOutputStream.write(pdfBody.bytes())
                }
            } catch (e: HttpException) {
                error.value = when (e.code()) {
                    401 -> ErrorCodes.ERROR_UNAUTHORIZED
                    404 -> ErrorCodes.ERROR_NO_CERTIFICATES_FOUND
                    else -> ErrorCodes.UNKNOWN_ERROR
                }

                Timber.e(e)
            } catch (e: Throwable) {
                Timber.e(e)
                error.value = ErrorCodes.UNKNOWN_ERROR
            }

            resultListener(pdf)
        }
    }
}
