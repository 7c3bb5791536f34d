package streaming

import android.util.Size
import app.display.EncodingSize
import app.display.Resolution
import app.display.Screen
import app.toolstate.ToolState

/** The screen streamer's state, as its frame sources read it. */
interface StreamingContext {
    fun getDisplayId(): Int

    val streamContext: EncodingSize

    fun getToolState(): ToolState

    fun getEncoding(): Byte

    fun getOrientation(): Int

    fun getStreamState(): StreamingState

    /** The size of the display as it stands. */
    fun getDisplaySize(): Size = getScreenSize()

    fun getImageQuality(): Int

    fun getScreenSize(): Size

    fun getImageFrameConfig(): Resolution

    fun getScreenControllerInstance(): Screen
}
