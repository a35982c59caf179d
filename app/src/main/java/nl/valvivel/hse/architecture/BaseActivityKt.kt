package nl.valvivel.hse.architecture

/**
 * ADAL settings used by BaseActivity. The "common" authority accepts accounts from any tenant.
 */
const val AUTHORITY = "https://login.microsoftonline.com/common/oauth2/token"
const val RESOURCE = "https://tenant.example/YOUR_RESOURCE_APP_ID"
const val CLIENT_ID = "YOUR_CLIENT_ID"
const val REDIRECT_URL = "android://app"
