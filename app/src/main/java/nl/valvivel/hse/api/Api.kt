/*
 * Declares the Retrofit HTTP endpoints the app calls: student details, certificates and course
 * registrations, quiz questions and answers, device authorization and login, reports with
 * attachments, and awards. Retrofit builds the implementation from these annotations. Methods that
 * return Deferred hand back a handle the caller awaits for the parsed body. The suspend methods
 * instead pause the calling coroutine until the body arrives.
 */
package nl.valvivel.hse.api

import dagger.Module
import kotlinx.coroutines.Deferred
import nl.valvivel.course_app.api.model.AuthorizeDeviceResult
import nl.valvivel.course_app.api.model.AuthorizeResult
import nl.valvivel.course_app.api.model.LoginResult
import nl.valvivel.course_app.api.model.Registration
import nl.valvivel.course_app.api.model.StudentDetailsResult
import nl.valvivel.course_app.api.model.StudentLogin
import nl.valvivel.hse.models.Certificate
import nl.valvivel.hse.models.QuizAnswer
import nl.valvivel.hse.models.QuizQuestions
import nl.valvivel.hse.swagger.models.Award
import nl.valvivel.hse.swagger.models.Report
import nl.valvivel.hse.swagger.models.ReportCreateVm
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

@Module
interface Api {
    @GET("/api/viper/students/self")
    fun getStudentDetails(): Deferred<StudentDetailsResult>

    @POST("/api/quiz")
    suspend fun quizAnswer(@Body quizAnswer: QuizAnswer): Any

    @GET("/api/quiz")
    suspend fun quizQuestions(): List<QuizQuestions>

    /**
     * The three values go in the query string, not in a body. The os value falls back to "Android"
     * only when a Kotlin caller leaves it out.
     */
    @POST("/api/authorize")
    fun authorize(
        @Query("eMail") email: String,
        @Query("deviceId") deviceId: String,
        @Query("os") os: String = "Android"
    ): Deferred<AuthorizeResult>

    /**
     * Both ids are inserted into the path and URL-encoded by Retrofit, so a slash inside an id
     * does not add a path segment.
     */
    @GET("/api/authorize/{id}/{deviceId}")
    fun authorizeDevice(@Path("id") id: String, @Path("deviceId") deviceId: String): Deferred<AuthorizeDeviceResult>

    /**
     * The type value defaults to "Android" in the same way as os in authorize.
     */
    @POST("/api/devices")
    fun updateDeviceInfo(
        @Query("deviceId") deviceId: String,
        @Query("pushEnabled") pushEnabled: Boolean,
        @Query("type") type: String = "Android"
    ): Deferred<Any>

    /**
     * Unlike the other endpoints, this path has no /api prefix. Because every path here starts
     * with a slash, each one resolves from the host of the base URL and drops any path the base
     * URL has.
     */
    @POST("/login")
    fun login(
        @Body studentLogin: StudentLogin
    ): Deferred<LoginResult>

    @GET("/api/reports/mine")
    fun getMyReports(): Deferred<List<Report>>

    @GET("/api/viper/students/self/certificates")
    suspend fun getStudentCertificates(): List<Certificate>

    @Streaming
    @GET("/api/viper/students/self/certificates/{id}/pdf")
    suspend fun getStudentCertificatePdf(@Path("id") id: Int): ResponseBody

    @GET("/api/viper/students/self/courseregistrations")
    fun getCourseRegistrations(): Deferred<List<Registration>>

    @GET("/api/reports")
    fun getReports(): Deferred<List<Report>>

    @POST("/api/reports")
    fun createReport(@Body report: ReportCreateVm): Deferred<Report>

    @PUT("/api/reports/{id}")
    fun updateReport(@Path("id") reportId: String, @Body report: ReportCreateVm): Deferred<Report>

    @GET("/api/reports/{id}")
    fun getReport(@Path("id") reportId: String): Deferred<Report>

    @Multipart
    @POST("/api/reports/{id}/attachment")
    fun addAttachment(
        @Path("id") reportId: String,
        @Part file: MultipartBody.Part
    ): Deferred<Any>

    @DELETE("/api/reports/{id}/attachment/{attachmentId}")
    fun deleteAttachment(@Path("id") reportId: String, @Path("attachmentId") attachmentId: String): Deferred<Unit>

    @GET("/api/awards/mine")
    fun getMyAwards(): Deferred<List<Award>>
}
