package app.display

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
class ScreenTest {

    @Test
    fun defaultScreenKeepsTheScaleStepsOfAtLeast720Rows() {
        Screen.initDisplays(RuntimeEnvironment.getApplication())
        val screen = Screen.getDefaultScreen()

        assertEquals(listOf("2:480x768@60", "3:560x896@70", "4:640x1024@80", "5:720x1152@90", "6:800x1280@100"),
            screen.getModes().map { "${it.getId()}:${it.sizeForRotation(0)}@${it.getZoomLevel()}" })
        // An unknown id falls back to the last (full-size) mode; a byte is read unsigned.
        assertEquals(6, screen.findModeById(9).getId())
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp-port-mdpi")
    fun smallDefaultScreenKeepsItsSingleModeAcrossUpdates() {
        val app = RuntimeEnvironment.getApplication()
        Screen.initDisplays(app)
        val screen = Screen.getDefaultScreen()
        screen.updateDisplay(app)
        screen.updateDisplay(app)

        assertEquals(listOf("0:480x640@100"), screen.getModes().map { "${it.getId()}:${it.sizeForRotation(0)}@${it.getZoomLevel()}" })
    }
}
