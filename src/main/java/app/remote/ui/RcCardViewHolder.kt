/*
 * Shows one remote-control session card in a RecyclerView. The constructor looks up the views and
 * routes each button click to the CallControlListener. In privacy mode it also hides the three
 * buttons and the subtitle for the life of the holder. bind() runs on every (re)use and redraws
 * the status icon, title, subtitle and button states from a RemoteControlToolDataModel. It also
 * stores a Boolean tag on the play button, which the play click later passes to setMuted.
 */
package app.remote.ui

import com.lanrilor.rm.agent.R
import android.content.Context
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.control.ControlFlags
import app.logging.Logger
import app.remotecontrol.RemoteControlToolDataModel
import app.toolstate.ToolState
import streaming.StreamingState

/**
 * The listener may be null; then every button click does nothing apart from the play button still
 * turning unclickable.
 */
class RcCardViewHolder(
    itemView: View,
    private val listener: CallControlListener?,
    private val isPrivacyMode: Boolean
) : RecyclerView.ViewHolder(itemView) {

    private val titleText: AppCompatTextView
    private val subtitleText:AppCompatTextView
    private val startButton: AppCompatImageButton
    private val playButton: AppCompatImageButton
    private val stopButton: AppCompatImageButton
    private val statusIcon: AppCompatImageView

    init {
        // The !! makes construction fail at once if the inflated layout lacks any of these ids.
        statusIcon = itemView.findViewById<AppCompatImageView>(R.id.status_icon)!!
        titleText = itemView.findViewById<AppCompatTextView>(R.id.title_text)!!
        subtitleText = itemView.findViewById<AppCompatTextView>(R.id.subtitle_text)!!
        startButton = itemView.findViewById<AppCompatImageButton>(R.id.start_btn)!!
        playButton = itemView.findViewById<AppCompatImageButton>(R.id.play_btn)!!
        stopButton = itemView.findViewById<AppCompatImageButton>(R.id.stop_btn)!!

        startButton.setOnClickListener { onStartClicked(it) }
        playButton.setOnClickListener { onPlayClicked(it) }
        stopButton.setOnClickListener { onStopClicked(it) }

        // Privacy mode is fixed at construction: bind never makes the play button or subtitle
        // visible again, and keeps the stop button hidden through isPrivacyMode.
        if (isPrivacyMode) {
            startButton.isVisible = false
            playButton.isVisible = false
            stopButton.isVisible = false
            subtitleText.isVisible = false
        }
    }

    private fun onStartClicked(view: View) {
        listener?.onHangUp()
    }

    private fun onPlayClicked(view: View) {
        // The button turns unclickable at once, so further taps are ignored until the next bind
        // recomputes isClickable; the tag it reads is the Boolean bind stored, true while
        // streaming and false for terminal states.
        playButton.apply {
            isClickable = false
            listener?.setMuted(tag as Boolean)
        }
    }

    private fun onStopClicked(view: View) {
        listener?.onPlay()
    }

    fun bind(context: Context, item: RemoteControlToolDataModel) {
        Logger.logDebug("RcCardViewHolder", "update: $item")

        startButton.isClickable = true

        // SUSPEND shows the caution icon; every other session state shows the green tick.
        statusIcon.setImageResource(
            if (item.sessionState == ToolState.SUSPEND) {
                R.drawable.ic_caution
            } else {
                R.drawable.ic_green_tick
            }
        )

        // The RC flag in priority picks the card variant. Example: RC set, XRC clear and session
        // active gives a visible but unclickable stop button with the tertiary icon; RC and XRC
        // set and not suspended makes it clickable with the red override icon.
        if (ControlFlags.RC.hasFlag(item.priority)) {
            stopButton.apply {
                isVisible = !isPrivacyMode
                isClickable =
                    ControlFlags.XRC.hasFlag(item.priority) && item.sessionState != ToolState.SUSPEND
                setImageResource(
                    if (ControlFlags.XRC.hasFlag(item.priority)) {
                        R.drawable.override_error_red_medium_filled
                    } else {
                        R.drawable.dialog_tertiary_small_filled
                    }
                )
            }

            titleText.apply {
                setText(R.string.xrc_card_title)
                // Clears any end drawable that a bind through the other branch left behind, since
                // holders are reused.
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            subtitleText.apply {
                setText(R.string.session_support_description)
            }
        } else {
            stopButton.isVisible = false
            titleText.apply {
                setText(R.string.rc_card_title)
                setCompoundDrawablesWithIntrinsicBounds(
                    null, null, AppCompatResources.getDrawable(
                        context, R.drawable.button_secondary_small_tools
                    ), null
                )
                // setCompoundDrawablePadding takes pixels, so this gap is 10 px whatever the
                // screen density.
                compoundDrawablePadding = 10
            }

            subtitleText.setText(R.string.session_remote_control_description)
        }

        playButton.apply {
            // Clickable and enabled always get the same value: true only for STREAMING or
            // PAUSED_BY_USER while the session is not suspended.
            isClickable =
                (item.streamingState == StreamingState.PAUSED_BY_USER || item.streamingState == StreamingState.STREAMING) && item.sessionState != ToolState.SUSPEND
            isEnabled =
                !((item.streamingState != StreamingState.PAUSED_BY_USER && item.streamingState != StreamingState.STREAMING) || item.sessionState == ToolState.SUSPEND)

            if (item.streamingState == StreamingState.STREAMING) {
                setImageResource(R.drawable.override_primary_medium_filled)
                tag = true
            } else if (item.streamingState.isTerminal()) {
                tag = false
                setImageResource(
                    if (item.streamingState == StreamingState.PAUSED_BY_USER) {
                        R.drawable.dialog_secondary_medium_filled
                    } else {
                        R.drawable.dialog_primary_medium_filled
                    }
                )
            }
        }
    }
}
