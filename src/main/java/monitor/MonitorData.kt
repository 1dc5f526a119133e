/*
 * Turns the text printed by the monitoring script into CPU, RAM and disk values. Each scalar comes
 * from a "Key = value unit" pattern through RegexUtils and is checked with isNaN afterwards. Disks
 * are read from an FS = [...] block, split on commas, and filtered. parse returns an instance only
 * when every scalar and at least one disk were read. The private constructor makes parse the only
 * way to build one.
 */
package monitor

import app.purchase.RegexUtils
import java.util.regex.Pattern

/**
 * Contiene i dati di una richiesta di monitoring, parsati
 */
class MonitorData private constructor() {
    /**
     * Every value starts as NaN, which parse uses as the marker for a value it could not read.
     */
    var cpuTemp = Double.NaN
    var cpuUsage = Float.NaN
    var cpuFreqCurrent = Double.NaN
    var cpuFreqMin = Double.NaN
    var cpuFreqMax = Double.NaN
    var ramTotal = Double.NaN
    var ramUsed = Double.NaN
    var ramFree = Double.NaN
    var ramAvailable = Double.NaN
    var ramPercent = Float.NaN
    /**
     * Null when no usable disk was found; parse never returns an instance whose disks are null.
     */
    var disks: MutableList<DiskInfo>? = null

    companion object {
        /**
         * Esegue il parsing del [lettura] e ne restituisce l'oggetto [MonitorData] creato, oppure
         * null se non riesce
         */
        fun parse(lettura: String): MonitorData? {
            val data = MonitorData()
            // Each pattern takes the shortest text between the label and its unit, e.g. "CpuTemp =
            // 48.3 C" yields 48.3.
            data.cpuTemp = RegexUtils.extractDoubleOrNaN("CpuTemp = (.+?) C", lettura)
            data.cpuUsage = RegexUtils.extractFloatOrNaN("CpuUsage = (.+?) %", lettura)
            data.cpuFreqCurrent = RegexUtils.extractDoubleOrNaN("CpuFreqCurrent = (.+?) MHz", lettura)
            data.cpuFreqMin = RegexUtils.extractDoubleOrNaN("CpuFreqMin = (.+?) MHz", lettura)
            data.cpuFreqMax = RegexUtils.extractDoubleOrNaN("CpuFreqMax = (.+?) MHz", lettura)

            data.ramTotal = RegexUtils.extractDoubleOrNaN("RamTotal = (.+?) MB", lettura)
            data.ramUsed = RegexUtils.extractDoubleOrNaN("RamUsed = (.+?) MB", lettura)
            data.ramFree = RegexUtils.extractDoubleOrNaN("RamFree = (.+?) MB", lettura)
            data.ramAvailable = RegexUtils.extractDoubleOrNaN("RamAvailable = (.+?) MB", lettura)
            data.ramPercent = RegexUtils.extractFloatOrNaN("RamPercent = (.+?) %", lettura)

            // Captures the text inside FS = [ ... ] as long as it uses only the listed characters;
            // with no match, fs stays null and parse fails at the end.
            val groupFs = Pattern.compile("FS = \\[([\\s\\w\\/=%,.\\-_!£$&()|?'^+ç@°#§;:<>àèéìòù\\-\\*]*)\\]").matcher(lettura)
            val isFs = groupFs.find()
            val fs = if (isFs) groupFs.group(1) else null

            var disks: MutableList<DiskInfo>? = null
            fs?.let {
                disks = mutableListOf()
                // Each comma-separated chunk is one disk; blank chunks, such as one after a
                // trailing comma, are skipped.
                for (disco in it.split(",")) {
                    if (disco.trim().isNotEmpty()) {
                        var disk: DiskInfo? = null
                        // The mount point must be followed by a newline inside its own chunk, or
                        // the disk is dropped.
                        val path = RegexUtils.extractGroup("Mountpoint = (.+?)\n", disco)
                        if (path != null) {
                            disk = DiskInfo().apply {
                                mountPoint = path
                                diskTotal = RegexUtils.extractDoubleOrNaN("DiskTotal = (.+?) GB", disco)
                                diskUsed = RegexUtils.extractDoubleOrNaN("DiskUsed = (.+?) GB", disco)
                                diskFree = RegexUtils.extractDoubleOrNaN("DiskFree = (.+?) GB", disco)
                                diskPercent = RegexUtils.extractFloatOrNaN("DiskPercent = (.+?) %", disco)
                            }
                            // A disk missing any size or its percent is discarded as a whole.
                            if (disk.diskTotal.isNaN() || disk.diskUsed.isNaN() || disk.diskFree.isNaN() || disk.diskPercent.isNaN())
                                disk = null
                        }

                        // The /boot mount point is never listed.
                        if (disk != null && disk!!.mountPoint != "/boot") {
                            disks?.add(disk!!)
                        }
                    }
                }
                // An empty list becomes null, so the final check rejects the reading.
                if (disks?.isEmpty() == true) {
                    disks = null
                }
            }
            data.disks = disks

            // Parsing is all-or-nothing: a single NaN value or no disks makes parse return null.
            if (data.cpuTemp.isNaN() || data.cpuUsage.isNaN() || data.cpuFreqCurrent.isNaN() || data.cpuFreqMin.isNaN() ||
                data.cpuFreqMax.isNaN() || data.ramTotal.isNaN() || data.ramUsed.isNaN() || data.ramFree.isNaN() ||
                data.ramAvailable.isNaN() || data.ramPercent.isNaN() ||
                data.disks == null
            ) return null

            return data
        }
    }
}
