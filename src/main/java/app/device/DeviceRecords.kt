package app.device

/** One value of a device-info section; the value is markup-safe already. */
class InfoItem(val id: Int, val name: String, val value: String) {
    fun toXml() = "<item id=\"$id\" name=\"$name\">$value</item>"
}

class InfoSection(val id: Int, val name: String, val items: List<InfoItem>) {
    fun toXml() = "<section id=\"$id\" name=\"$name\">" + items.joinToString("") { it.toXml() } + "</section>"
}

/** The DEVINFO extension under the name that the console asked for. */
class DeviceInfoRequest(private val name: String) {
    val items = Block()

    class Block {
        val section = Sections()
    }

    class Sections {
        val items = mutableListOf<InfoSection>()
    }

    fun toXml() = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><device-extension name = \"${escape(name)}\"><extension-block>" +
            items.section.items.joinToString("") { it.toXml() } + "</extension-block></device-extension>"
}

/** One running process, a row of the PROC_LIST grid. */
class ProcessEntry(val name: String) {
    var pid = 0
    var importance = ""
    var uid = 0
    var uidText = ""
    var otherApp = false
    var label = ""
    var versionName: String? = null
    var versionCode = 0L
    var privateDirty = 0
    var pss = 0

    fun toXml() = row(name, pid, label, importance, uidText, otherApp, versionName, versionCode, privateDirty, pss)

    companion object {
        val header = columns("ProcId", "Pid", "Label", "Importance", "Uid", "OtherApp", "VersionName", "VersionCode", "PrivateDirty", "Pss")
    }
}

/** One launcher activity, a row of the APPLIST grid. */
class AppEntry(val name: String) {
    var label = ""
    var processName: String? = null
    var uid = 0
    var userApp = false
    var versionName: String? = null
    var versionCode = 0L

    fun toXml() = row(name, label, processName, uid, userApp, versionName, versionCode)

    companion object {
        val header = columns("AppPath", "Label", "ProcessName", "Uid", "UserApp", "VersionName", "VersionCode")
    }
}

private fun columns(vararg names: String) = names.joinToString("") { "<column name=\"$it\"/>" }

private fun row(vararg cells: Any?) = cells.joinToString("", "<row>", "</row>") { "<cell name=\"${escape(it?.toString() ?: "")}\"/>" }

private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
