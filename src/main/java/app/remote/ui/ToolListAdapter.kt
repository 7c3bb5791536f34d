/*
 * Feeds a RecyclerView with a fixed list of RemoteControlTool items, using each tool's code as its
 * view type. onCreateViewHolder picks a layout and holder class per code. It passes the listener
 * set for that kind of holder and the privacy mode read at creation time. onBindViewHolder casts
 * the holder back by the same code and binds the tool. Listeners must be set before holders are
 * created, as each holder keeps the listener it was given.
 */
package app.remote.ui

import com.lanrilor.rm.agent.R
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.auth.PrivacySettings
import app.logging.Logger
import app.remotecontrol.RemoteControlTool
import app.remotecontrol.RemoteControlToolDataModel

class ToolListAdapter(
    private val context: Context,
    private val tools: List<RemoteControlTool>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only in onCreateViewHolder, so a later change reaches new holders only, not ones
     * already created.
     */
    private var streamListener: ToolStreamListener? = null
    private var cardListener: CallControlListener? = null
    private var sideListener: ToolActionListener? = null

    fun setStreamListener(streamListener: ToolStreamListener?) {
        this.streamListener = streamListener
    }

    fun setCardListener(cardListener: CallControlListener?) {
        this.cardListener = cardListener
    }

    fun setSideListener(sideListener: ToolActionListener?) {
        this.sideListener = sideListener
    }

    /**
     * The code is widened to Int here and narrowed back with toUShort in both callbacks to compare
     * with the Tools constants.
     */
    override fun getItemViewType(position: Int): Int {
        return tools[position].toolCode.toInt()
    }

    override fun getItemCount(): Int = tools.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the matching holder class for the
        // same code.
        when (getItemViewType(position).toUShort()) {
            Tools.RC_CARD -> {
                val item = tools[position]
                (holder as RcCardViewHolder).apply {
                    // A tool with the RC card code that is not a RemoteControlToolDataModel is
                    // left unbound, so a reused holder keeps showing the last data it was given.
                    if (item is RemoteControlToolDataModel) {
                        bind(context, item)
                    }
                }
            }

            Tools.SCREEN_SHARE -> {
                (holder as ToolRowViewHolder).apply {
                    bindTool(tools[position])
                }
            }

            Tools.DIAGNOSTICS, Tools.APP_INSTALL -> {
                (holder as ToolActionViewHolder).apply {
                    bind(tools[position])
                }
            }

            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Logger.logInfo("ViewType ${viewType.toUShort()}")
        when (viewType.toUShort()) {
            Tools.RC_CARD -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.in_session_home_rc_card, parent, false)
                // Privacy mode is sampled once per holder; the holder keeps the mode read here for
                // as long as it is recycled.
                val isPrivacyMode = PrivacySettings.isPrivacyModeActive(parent.context)
                return RcCardViewHolder(itemView, cardListener, isPrivacyMode)
            }

            Tools.SCREEN_SHARE -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.in_session_home_fm_card, parent, false)
                val isPrivacyMode = PrivacySettings.isPrivacyModeActive(parent.context)
                return ToolRowViewHolder(itemView, streamListener, isPrivacyMode)
            }

            Tools.APP_INSTALL, Tools.DIAGNOSTICS -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.in_session_home_rs_card, parent, false)
                val isPrivacyMode = PrivacySettings.isPrivacyModeActive(parent.context)
                return ToolActionViewHolder(itemView, sideListener, isPrivacyMode)
            }

            else -> {
                // Codes outside the known Tools constants get the unknown-card layout, and
                // onBindViewHolder binds nothing to it.
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.in_session_home_unknown_card, parent, false)
                val isPrivacyMode = PrivacySettings.isPrivacyModeActive(parent.context)
                return ToolViewHolder2(itemView, isPrivacyMode)
            }
        }
    }
}
