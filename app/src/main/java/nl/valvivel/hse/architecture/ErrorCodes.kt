/*
 * Lists the error kinds the screens report, each tied to a string resource used as its message.
 * ERROR_UNAUTHORIZED and AUTH_ERROR share the same text.
 */
package nl.valvivel.hse.architecture

import nl.cura.cursistenapp.R

enum class ErrorCodes(val errorMessage: Int) {
    ERROR_EMAIL_NOT_FOUND(R.string.email_not_found),
    ERROR_NO_COURSES_FOUND(R.string.no_courses_found),
    ERROR_NO_CERTIFICATES_FOUND(R.string.no_certificates_found),
    ERROR_INVALID_EMAIL(R.string.no_valid_email),
    ERROR_UNAUTHORIZED(R.string.authentication_error),
    UNKNOWN_ERROR(R.string.unknown_error),
    AUTH_ERROR(R.string.authentication_error),
    ERROR_LOGIN(R.string.login_error);
}
