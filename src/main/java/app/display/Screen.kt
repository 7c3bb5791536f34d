/*
 * Tracks each public display that DisplayManager reports as a Screen held in a shared map, with
 * its measured size, rotation, state, a DisplayAdapter description and a list of Resolution modes.
 * The companion functions are driven by display added, changed and removed callbacks: they create
 * or refresh Screens and post ADDED, CHANGED or REMOVED events to DisplayAdapterStore listeners on
 * Default-dispatcher coroutines, while ModeController callbacks on each Screen hear about rotation
 * and state changes. initDisplays must run first, because many lookups fall back to defaultScreen
 * and secondary screens build their modes from its modes. updateDisplay is where size, rotation,
 * adapter, state and modes are refreshed.
 */
package app.display

import android.content.Context
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import app.agent4.CoroutineContexts
import app.logging.Logger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Representation of a display including resolution modes
 */
class Screen( context: Context, val displayId: Int) {
    /**
     * Set only by updateDisplay when DisplayManager returns the display, and stays null otherwise,
     * which is why callers check it before registering a Screen.
     */
    private var displayDevice:DisplayAdapter? = null
    /**
     * Holds the Surface.ROTATION_* value read in the last successful updateDisplay.
     */
    private val rotation = AtomicInteger()

    /**
     * Display.state from the last update; handleDisplayChanged compares it before and after a
     * refresh to decide whether onDisplayChanged runs.
     */
    private val state = AtomicInteger()
    /**
     * Size in the current orientation, so width and height trade places when rotated; reading it
     * before a successful updateDisplay throws.
     */
    private lateinit var screenSize:Point // current screen resolution
    private val modes = ArrayList<Resolution>()
    /**
     * screenSize with its axes swapped for 90 and 270 degrees, e.g. 2400x1080 measured at
     * ROTATION_90 gives 1080x2400.
     */
    private lateinit var rotationZeroSize:Point

    /**
     * Keyed by hashCode, so registering the same controller twice keeps one entry.
     */
    private val callbacks = ConcurrentHashMap<Int, ModeController>()

    init {
        // Runs during construction, so a new Screen already has its size, adapter and modes
        // whenever the display exists.
        updateDisplay(context)
    }

    companion object {
        /**
         * Screen Scale Range Percent
         */
        private val scaleSteps = listOf(50,60,70,80,90,100)

        /**
         * Percentages served one-based by getScaleOption.
         */
        private val scaleOptions = listOf(50,60,70,80,90,100)
        /**
         * Screen Objects
         */
        private val screens = ConcurrentHashMap<Int,Screen>()
        private val listeners = ArrayList<DisplayAdapterStore>()

        /**
         * Assigned in initDisplays; any read before that throws.
         */
        private lateinit var defaultScreen: Screen

        fun getDefaultScreen(): Screen {
            return defaultScreen
        }

        /**
         * Calls the store method that matches the change type on every listener in registration
         * order; any other type is ignored.
         */
        private suspend fun postEvent(event: ChangeType, displayId:Int, adapter: DisplayAdapter){
            listeners.forEach{
                when(event){
                    ChangeType.ADDED-> {
                        it.addAdapter(displayId,adapter)
                    }
                    ChangeType.REMOVED-> {
                        it.deleteAdapter(displayId,adapter)
                    }
                    ChangeType.CHANGED-> {
                        it.updateAdapter(displayId,adapter)
                    }
                    else ->{

                    }
                }
            }
        }



        /**
         * Handles a newly added display and notifies the listeners
         */
        fun onDisplayAdded(context: Context, i: Int){
            Logger.logDebug("Display Added ".plus(i))
            val displayManager =  context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(i)

            if (display!=null){
                val private = Display.FLAG_PRIVATE
                // Infix and binds tighter than !=, so this keeps displays whose FLAG_PRIVATE bit
                // is clear.
                if(display.flags and private !=private){//only place public screens
                    val o = Screen(context, i)
                    //only add it if the display device was initialized
                    if (o.displayDevice!=null) {
                        // A Screen whose adapter could not be built is dropped, so listeners only
                        // receive displays that have a device.
                        screens[i] = o

                        // The event is delivered asynchronously, so listeners may see it after
                        // this function has returned.
                        CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("posting Display Add Event")){
                            postEvent(ChangeType.ADDED, i, o.getDisplayDevice())
                        }
                    }

                }else{

                    Logger.logDebug("Display ${i} is private")
                }
            }

        }

        /**
         * Handle the Display Changed callback that indicates a display has changed
         * updates the screen props
         */
        fun handleDisplayChanged(context: Context, i:Int ){
            Logger.logDebug("Display Changed for orient ".plus(i))
            runBlocking {
                // Blocks the calling thread for 250 ms before the display is read again.
                delay(250)
            }
            // IDs never registered, such as private displays, are ignored.
            val o = screens[i]
            if(o!=null){
                // Old rotation, state and size are captured before updateDisplay overwrites them,
                // so the changes can be detected.
                val ro = o.getRotation()
                val ss = o.state.get()
                val sc = o.screenSize
                o.updateDisplay(context)
                val nr = o.getRotation()
                val ns = o.state.get()
                val nsc = o.screenSize

                Logger.logDebug(
                    "Display Changed ID: $i,",
                    "CurrentOrientation: $ro, NewOrientation: $nr",
                    "CurrentState: $ss, NewState: $ns",
                    "currentScreenSize: $sc, NewScreenSize: $nsc"
                )

                // Point equality compares x and y, so a resolution change without rotation also
                // goes through onOrientationChanged.
                if(ro!= nr || sc!= nsc){
                    o.onOrientationChanged(nr)
                }

                // CHANGED is posted for every known screen, even when no value differs.
                CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Posting Display Changed")){
                    postEvent(ChangeType.CHANGED,i,o.getDisplayDevice())
                }

                if(ss!= ns){
                    o.onDisplayChanged(ns)
                }

            }

        }

        /**
         * Handle the Display Removed Callback when Display Manager indicates
         * a Display has been destroyed
         */
        fun handleDisplayRemoved(i:Int){
            Logger.logDebug("Display Removed ".plus(i))
            // The screen is removed from the map before listeners run, so lookups no longer find
            // it.
            val oo = screens.remove(i)
            if(oo!=null ){
                CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("posting Display Remove Event")) {
                    postEvent(ChangeType.REMOVED, i, oo.getDisplayDevice())
                }
            }

        }

        fun findByDisplayId(i:Int):Screen{

            // Falls back to defaultScreen when no screen has the ID.
            return screens.values.firstOrNull { it.displayId==i } ?: defaultScreen
        }

        /**
         * Return the display device of the Screen with the given ID
         */
        fun getDisplayDeviceById(i:Int):DisplayAdapter?{
            // Unlike the other lookups, this returns null for an unknown ID instead of falling
            // back.
            return screens.get(i)?.getDisplayDevice()

        }

        fun getAllDisplayDevices():List<DisplayAdapter>{
            val l = ArrayList<DisplayAdapter>()
            screens.values.forEach{
                // Screens without an adapter are skipped, so the list may be shorter than the map.
                if(it.displayDevice!=null ) {
                    l.add( it.getDisplayDevice())
                }
            }
            return l
        }


        /**
         * Returns the number of Scale Options
         */
        fun getScaleOptionCount(): Int{
            return scaleOptions.size
        }

        /**
         * Returns a Scale Option in Percentage, counted from 1
         */
        fun getScaleOption( i: Int): Int{
            // One-based: getScaleOption(1) is 50 and getScaleOption(6) is 100, while 0 or 7 throws
            // IndexOutOfBoundsException.
            return scaleOptions[i-1]
        }

        /**
         * Return the screen rotation
         */
        fun getDisplayRotation(i:Int):Int{
            return (screens.get(i) ?: defaultScreen).getRotation()
        }

        /**
         * gets the screens current resolution
         */
        fun getScreenSize(context: Context, i:Int):Point{
            val screen = screens.get(i) ?: defaultScreen
            val ds = context.getSystemService( Context.DISPLAY_SERVICE) as DisplayManager
            // The lookup uses i even when the screen fell back to the default; a display missing
            // from DisplayManager throws here.
            val display = ds.getDisplay( i)!!
            // Measures afresh rather than returning the cached screenSize.
            return screen.measureDisplaySize(context, display)
        }

        /**
         * Returns the Screen Size in rotation zero
         */
        fun getRotationZeroSize(i: Int ):Point{
            return (screens.get(i) ?: defaultScreen).rotationZeroSize

        }

        /**
         * Registers the default Screen and the public secondary Screens
         */
        fun initDisplays(context: Context) {
            val displayManager =  context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val displays = displayManager.displays
            // The default display is stored without checking its adapter, and before any secondary
            // display, so their addScaledModes can read defaultScreen.modes.
            displays.firstOrNull { it.displayId == Display.DEFAULT_DISPLAY}?.also {
                //Set Default ScreenView
                defaultScreen = Screen( context,it.displayId)
                //add to screens
                screens.put(Display.DEFAULT_DISPLAY,defaultScreen)
            }

            val vd = displays.filter { it.displayId != Display.DEFAULT_DISPLAY }.toList()
            vd.forEach{
                // Private secondary displays are skipped, the same rule onDisplayAdded applies.
                if(it.flags and Display.FLAG_PRIVATE != Display.FLAG_PRIVATE){
                    val screen = Screen(context, it.displayId)
                    if (screen.displayDevice !=null){
                        screens[it.displayId] = screen
                    }else{
                        Logger.logDebug("Display ${it.displayId} Screen _displayDevice not initialized")
                    }

                }


            }


        }
        /**
         * Adds a listener to the list
         */
        fun addListener( callback: DisplayAdapterStore) {
            listeners.add( callback)
        }

        /**
         * Removes a listener from the list
         */
        fun removeListener( callback: DisplayAdapterStore) {
            listeners.remove( callback)
        }
    }

    private fun measureDisplaySize(context:Context, display: Display): Point {
        // A display context gives a WindowManager bound to this display rather than the caller's.
        val windowManager = context.createDisplayContext(display).getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.also {
            // On API 30 and above the current window bounds are used; older versions ask the
            // Display for its real size, and both give the size in the current orientation.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val p = Point()
                it.currentWindowMetrics.also { metrics ->
                    Logger.logDebug("Screen",
                    "Width x Height: ${metrics.bounds.width()} x ${metrics.bounds.height()}")
                    p.x=metrics.bounds.width()
                    p.y=metrics.bounds.height()
                }

                p
            } else {
                val p = Point()
                display.getRealSize(p)
                Logger.logDebug("Screen",
                "Width x Height: ${p.x} x ${p.y}")
                p
            }
        }
    }
    /**
     * Adds Computed Scale Modes to the List
     * based on the modes of the default Screen
     */
    private fun addScaledModes() {
        Logger.logDebug("Display is not default display")
        // Reuses the default screen's mode IDs and zoom levels against this screen's own size,
        // e.g. a 1920x1080 secondary with default mode 4 at 80 percent gets 1536x864 with ID 4.
        defaultScreen.modes.forEach {
            val scale = it.getZoomLevel()
            val w: Int = rotationZeroSize.x * scale / 100
            val h: Int = rotationZeroSize.y * scale / 100
            val mode = Resolution(it.getId(),w,h,scale)
            // Modes are not cleared for secondary screens, so an ID already in the list keeps its
            // existing entry.
            if(modes.any{s -> s.getId() == mode.getId()})return@forEach //dont replace
            modes.add(mode)
        }
    }

    /**
     * Initializes the Screen Modes
     * Adds the new modes to the list of screen modes for the given screen
     * use RotationZeroSize to ensure proper modes for the screen
     */
    private fun initModes() {
        if (displayId == Display.DEFAULT_DISPLAY) {
            // A default display at most 720 high gets one mode, ID 0, at its full size.
            if (rotationZeroSize.y <= 720) {
                modes.clear()
                modes.add( Resolution( 0,
                    rotationZeroSize.x,
                    rotationZeroSize.y, 100))
            } else {
                modes.clear()
                // IDs are index plus one and sizes are truncated; e.g. 1920x1080 skips 50 and 60
                // percent (heights 540 and 648) and keeps IDs 3 to 6, from 1344x756 up to
                // 1920x1080.
                scaleSteps.forEachIndexed{index, i ->
                    val w: Int = rotationZeroSize.x * i / 100
                    val h: Int = rotationZeroSize.y * i / 100
                    if (h<720) return@forEachIndexed
                    val mode = Resolution(index+1,w,h,i)
                    if(modes.none { it.getId() == mode.getId() }) {
                        modes.add(mode)
                    }


                }
            }
        }else{

            addScaledModes()
        }
    }

    fun getDisplayDevice(): DisplayAdapter {
        // Throws when updateDisplay never found the display.
        return displayDevice ?: throw UninitializedPropertyAccessException("_displayDevice")
    }
    /**
     * Return the Last Mode in the List
     */
    @Suppress("unused")
    fun getLastMode():Resolution {
        // Throws on an empty mode list; for a default display taller than 720 this is the 100
        // percent mode.
        return modes[modes.size-1]
    }
    /**
     * Return the First Mode in the List
     */
    @Suppress("unused")
    fun getFirstMode():Resolution {
        return modes[0]
    }
    /**
     * Returns the Current Rotation Value
     * used to identify display rotation
     * live values are
     * Surface.ROTATION_0,Surface.ROTATION_90,Surface.ROTATION_180 & Surface.ROTATION_270
     */
    fun getRotation(): Int{
        return rotation.get()
    }

    /**
     * Gets specific mode, or the last mode if none has the given id
     */
    fun findModeById(id:Byte): Resolution {
        // Infix and binds tighter than ==, so the byte is read as 0 to 255 (byte -1 matches ID
        // 255); an unknown ID gives the last mode.
        return modes.firstOrNull { it.getId()==id.toInt() and 0xFF} ?: getLastMode()
    }

    fun getModes(): List<Resolution> {
        // A read-only view that still reflects later changes to modes.
        return Collections.unmodifiableList(modes)
    }

    fun getScreenSize(): Point {
        return screenSize
    }

    fun getRotationZeroSize(): Point {
        return rotationZeroSize
    }

    fun onOrientationChanged(rotation:Int){
        // The adapter stores the rotation-zero size, so 90 and 270 swap it back, e.g. 1080x2400
        // becomes 2400x1080.
        screenSize = when (rotation) {
            Surface.ROTATION_90,Surface.ROTATION_270->{
                Point(getDisplayDevice().height,getDisplayDevice().width)
            }
            else -> { Point(getDisplayDevice().width, getDisplayDevice().height) }
        }

        // Each controller gets its own coroutine, so the order of their calls is not fixed.
        callbacks.forEach { (_, value) ->
            CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Screen:onOrientationChanged")){
                value.disableMode(displayId,rotation)
            }
        }
    }

    fun onDisplayChanged( state:Int){
        callbacks.forEach{ (_, value) ->
            CoroutineScope(Dispatchers.Default).launch(CoroutineContexts.named("Screen:onDisplayChanged")){
                // Passes the new Display.state value to every registered controller.
                value.enableMode( displayId,state)
            }

        }

    }

    fun addCallback(callback:ModeController){
        if(!callbacks.containsKey(callback.hashCode())) {
            callbacks[callback.hashCode()] = callback
        }
    }

    /**
     * Updates the Display Info
     */
    fun updateDisplay(context:Context ){
        val displayManager =  context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.getDisplay(displayId)
        if(display!=null){

            // Measured first because rotation and rotationZeroSize are derived from it.
            screenSize = measureDisplaySize(context,display)

            val r = display.rotation
            rotation.set( r)

            //rotationZeroSize is the resolution at rotation zero
            rotationZeroSize = when ( r) {
                Surface.ROTATION_90,Surface.ROTATION_270-> {
                    Point( screenSize.y, screenSize.x)
                }
                else -> {
                    Point( screenSize.x, screenSize.y)
                }
            }

            //initialize Display device
            val aa = DisplayAdapter()
            aa.setId(display.displayId)
            aa.setName(display.name)
            aa.setWidth(rotationZeroSize.x)
            aa.setHeight(rotationZeroSize.y)
            // Only the default display starts enabled.
            aa.setEnabled(display.displayId == Display.DEFAULT_DISPLAY)
            aa.setX(0)
            aa.setY(0)

            // Product info is only read on API 31 and above and only when the display provides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                display.deviceProductInfo?.let {product ->
                    product.name?.let {
                        aa.setProperty("Product Name", it)
                    }
                    aa.setProperty("Product Id", product.productId)
                    aa.setProperty("Model Year", product.modelYear.toString())
                }

            }



            // Each update installs a new adapter object, which later events pass to listeners.
            displayDevice = aa

            Logger.logDebug( "width: ", aa.width, "height: ", aa.height, "orientation: ", r)

            state.set(display.state)
            // Runs last because mode sizes depend on rotationZeroSize; for secondary screens it
            // also needs defaultScreen.
            initModes()

        }else{
            // All fields keep their previous values; on first construction the lateinit sizes stay
            // unset.
            Logger.logInfo("Unable to display device prop $displayId")
        }
    }

    fun removeCallback(callback: ModeController){
        // Removal uses the same hashCode key as addCallback.
        callbacks.remove(callback.hashCode())
    }

}
