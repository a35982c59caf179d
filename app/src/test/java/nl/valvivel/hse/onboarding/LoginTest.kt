package nl.valvivel.hse.onboarding

import nl.valvivel.hse.Backend
import nl.valvivel.hse.onboarding_jwt.onboarding.JwtLoginActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun startBackend() {
        Backend.server
    }

    @Test
    fun launcherOpensEmailLogin() {
        val launcher = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(JwtLoginActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
    }
}
