// Stand-in for grantMe (nl.boydroid): asks for permissions and calls back whether all of them were granted.
package nl.boydroid

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

private var requestCount = 0

/**
 * The activity's result registry asks only when a permission is missing (otherwise it answers at once)
 * and hands the result from onRequestPermissionsResult to [onResult].
 */
fun ComponentActivity.grantMe(permissions: Array<String>, onResult: (Boolean) -> Unit) {
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    launcher = activityResultRegistry.register("grantMe${requestCount++}", ActivityResultContracts.RequestMultiplePermissions()) { results ->
        launcher.unregister()
        onResult(results.isNotEmpty() && results.values.all { it })
    }
    launcher.launch(permissions)
}
