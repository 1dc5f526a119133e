/*
 * Builds device status data for display by running shell commands over an SSH session and parsing
 * their text output into RaspData label/value pairs. Five Callable fields each build a fresh
 * SectionData, and can be submitted to the executor independently. Every task reads the shared
 * AtomicBoolean cancelled before each command and, once it is set, returns whatever it has
 * collected so far. In generalInfoTask and cpuInfoTask the commands are nested, so a later command
 * runs only when the previous execute returned non-null. A null sshManager yields an empty
 * SectionData, and most parse failures are caught and simply leave entries out.
 */
package app.rasp

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import app.sftp.ProgressListener
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

/**
 * Gathers system information from the device over SSH.
 */
class SystemInfoLoader(
    val context: Context,
    /**
     * The SSH manager used to perform the commands
     */
    val sshManager: SSHManager?,
    /**
     * Flag indicating if temperatures are shown in Fahrenheit.
     */
    val useFahrenheit: Boolean,
    /**
     * Listener that receives the loaded information.
     */
    @JvmField var listener: SystemInfoListener?
) {
    /**
     * Callback contract for results. It extends ProgressListener, so the same object can also
     * receive the callbacks that interface declares.
     */
    interface SystemInfoListener : ProgressListener {
        fun onInfoReady(info: SectionData?, message: MessageBase?)
    }

    companion object {
        /**
         * Counts processors of the device running this app, not of the remote host, because it is
         * read once from the local Runtime when the class loads.
         */
        @JvmField
        val cpuCount: Int = Runtime.getRuntime().availableProcessors()
        /**
         * Handler bound to the main looper, shared by all instances; work posted through it runs
         * on the UI thread.
         */
        @JvmField
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }

    val hostKeyStore: HostKeyStore = HostKeyStore(context)

    /**
     * Must be assigned before it is first read; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var executor: ExecutorService
    @JvmField var ready = false

    /**
     * Signals cancellation of the current load operation.
     */
    var cancelled = AtomicBoolean(false)
    /**
     * Task that loads general information about the device using the SSH manager.
     */
    val generalInfoTask = Callable {
        // Accumulates results in the order Device, Revision, Serial, Hardware, OS release, Uptime,
        // Users, Hostname, FQDNs in info.system, with the load averages in info.network.
        val info = SectionData()
        val context = this.context
        val reader = KeyValueReader(context)

        if (cancelled.get()) {
            return@Callable info
        }
        sshManager?.execute("cat /proc/cpuinfo | grep -e 'Hardware' -e 'Revision' -e 'Serial' -e 'Model'")
            ?.let { commandInfo ->
                val output = commandInfo.output
                // Trimming each line lets findValue match lines regardless of the padding around
                // the cpuinfo fields.
                val outputByLine = output.trim().lines().map { it.trim() }
                val informationList = mutableListOf<RaspData>()
                val modelInfoList = mutableListOf<RaspData>()
                val model = reader.findValue(outputByLine, "Model")
                val revision = reader.findValue(outputByLine, "Revision")
                // A reported Model line wins over the revision table. Without it, the trimmed
                // revision code is looked up, so "0010" gives the listed string and any code not
                // listed gives "Unknown". An empty or missing revision produces no Device entry at
                // all.
                val device = if (model != null) {
                    model
                } else {
                    revision?.takeIf { it.isNotEmpty() }?.let { rev ->
                        when (rev.trim()) {
                            "Beta" -> "Raspberry Pi Model B (Beta)"
                            "0002" -> "Raspberry Pi Model B rev 1.0"
                            "0003" -> "Raspberry Pi Model B rev 1.0"
                            "0004" -> "Raspberry Pi Model B rev 2.0"
                            "0005" -> "Raspberry Pi Model B rev 2.0"
                            "0006" -> "Raspberry Pi Model B rev 2.0"
                            "0007" -> "Raspberry Pi Model A rev 2.0"
                            "0008" -> "Raspberry Pi Model A rev 2.0"
                            "0009" -> "Raspberry Pi Model A rev 2.0"
                            "000d" -> "Raspberry Pi Model B rev 2.0"
                            "000e" -> "Raspberry Pi Model B rev 2.0"
                            "000f" -> "Raspberry Pi Model B rev 2.0"
                            "0010" -> "Raspberry Pi Model B+ rev 1.0"
                            "0011" -> "Compute Module rev 1.0"
                            "0012" -> "Raspberry Pi Model A+ rev 1.1"
                            "0013" -> "Raspberry Pi Model B+ rev 1.2"
                            "0014" -> "Compute Module rev 1.0"
                            "0015" -> "Raspberry Pi Model A+ rev 1.1"
                            "a01040" -> "Raspberry Pi 2 Model B rev 1.0"
                            "a01041" -> "Raspberry Pi 2 Model B rev 1.1"
                            "a21041" -> "Raspberry Pi 2 Model B rev 1.1"
                            "a22042" -> "Raspberry Pi 2 Model B (with BCM2837) rev 1.2"
                            "900021" -> "Raspberry Pi Model A+"
                            "900032" -> "Raspberry Pi Model B+"
                            "900092" -> "Raspberry Pi Zero rev 1.2"
                            "920092" -> "Raspberry Pi Zero rev 1.2"
                            "900093" -> "Raspberry Pi Zero rev 1.3"
                            "920093" -> "Raspberry Pi Zero rev 1.3"
                            "9000c1" -> "Raspberry Pi Zero W rev 1.1"
                            "a02082" -> "Raspberry Pi 3 Model B rev 1.2"
                            "a020a0" -> "Compute Module 3 (and CM3 Lite) rev 1.0"
                            "a22082" -> "Raspberry Pi 3 Model B rev 1.2"
                            "a32082" -> "Raspberry Pi 3 Model B rev 1.2"
                            "a52082" -> "Raspberry Pi 3 Model B rev 1.2"
                            "a22083" -> "Raspberry Pi 3 Model B rev 1.3"
                            "a020d3" -> "Raspberry Pi 3 Model B+ rev 1.3"
                            "9020e0" -> "Raspberry Pi 3 Model A+ rev 1.0"
                            "a03111" -> "Raspberry Pi 4 Model B rev 1.1"
                            "b03111" -> "Raspberry Pi 4 Model B rev 1.1"
                            "b03112" -> "Raspberry Pi 4 Model B rev 1.2"
                            "c03111" -> "Raspberry Pi 4 Model B rev 1.1"
                            "c03112" -> "Raspberry Pi 4 Model B rev 1.2"
                            "d03114" -> "Raspberry Pi 4 Model B rev 1.4"
                            "c03130" -> "Raspberry Pi 400 rev 1.0"
                            else -> "Unknown"
                        }
                    }
                }?.let { RaspData("Device:", it) }
                // Device and Revision are collected separately so they always come before Serial
                // and Hardware in the final list.
                device?.let { modelInfoList.add(it) }

                revision?.let {
                    if (it.isNotEmpty())
                        modelInfoList.add(RaspData("Revision:", it))
                }
                informationList.addAll(modelInfoList)

                val serial = reader.findValue(outputByLine, "Serial")
                if (!serial.isNullOrEmpty()) {
                    informationList.add(RaspData("Serial:", serial))
                }

                val hardware = reader.findValue(outputByLine, "Hardware")
                if (!hardware.isNullOrEmpty()) {
                    informationList.add(RaspData("Hardware:", hardware))
                }

                // Everything gathered from cpuinfo is added at once, before the next command runs,
                // so a cancellation after this point still returns these entries.
                info.system.addAll(informationList)

                if (cancelled.get()) {
                    return@Callable info
                }
                // sshManager is a val already checked non-null by the outer ?., so it can be
                // called here directly. If this execute returns null, no OS, uptime, load or
                // hostname entries are produced.
                sshManager.execute("cat /etc/os-release | grep 'PRETTY_NAME'")?.let {
                    val osRelease = it.output.trim()
                    if (osRelease.isNotEmpty()) {
                        // Strips the key and the quotes. For example, PRETTY_NAME="Example OS 1"
                        // becomes Example OS 1.
                        val osName = osRelease.replace("PRETTY_NAME=", "").replace("\"", "")
                        info.system.add(RaspData("OS release:", osName))
                    }

                    if (cancelled.get()) {
                        return@Callable info
                    }
                    sshManager.execute("uptime -p")?.let {
                        // up 10 hours and 30 minutes
                        val uptime = it.output.trim()
                        // Only output beginning with "up" is treated as a duration. For example,
                        // "up 10 hours, 30 minutes" becomes "10 hours, 30 minutes" after removing
                        // "up" and trimming.
                        if (uptime.startsWith("up".trim())) {
                            var uptimeString = uptime.replace("up", "").trim()
                            // A bare "up", as right after boot, leaves nothing, so it is shown as
                            // zero minutes.
                            if (uptimeString.isEmpty()) {
                                uptimeString = "0 minutes"
                            }

                            if (!uptimeString.contains("invalid option")) {
                                // Plural words are replaced before their singular forms. Otherwise
                                // "minutes" would match "minute" first and leave a stray "s" after
                                // the localized word.
                                uptimeString = uptimeString.replace("minutes", context.getString(R.string.minuti))
                                uptimeString = uptimeString.replace("minute", context.getString(R.string.minuto))
                                uptimeString = uptimeString.replace("hours", context.getString(R.string.ore))
                                uptimeString = uptimeString.replace("hour", context.getString(R.string.ora))
                                uptimeString = uptimeString.replace("days", context.getString(R.string.giorni))
                                uptimeString = uptimeString.replace("day", context.getString(R.string.giorno))
                                uptimeString = uptimeString.replace("weeks", context.getString(R.string.settimane))
                                uptimeString = uptimeString.replace("week", context.getString(R.string.settimana))
                                uptimeString = uptimeString.replace("months", context.getString(R.string.mesi))
                                uptimeString = uptimeString.replace("month", context.getString(R.string.mese))
                                uptimeString = uptimeString.replace("years", context.getString(R.string.anni))
                                uptimeString = uptimeString.replace("year", context.getString(R.string.anno))
                                info.system.add(RaspData("Uptime:", uptimeString))
                            }
                        }

                        if (cancelled.get()) {
                            return@Callable info
                        }
                        sshManager.execute("uptime")?.let {
                            // Sample output:
                            // 23:35:36 up 53 min,  3 users,  load average: 0.01, 0.01, 0.04
                            val cpuInfo = it.output.trim()

                            val systemList = mutableListOf<RaspData>()
                            val networkList = mutableListOf<RaspData>()
                            if (cpuInfo.isNotEmpty()) {
                                try {
                                    // For "23:35:36 up 53 min,  3 users,  load average: 0.01,
                                    // 0.01, 0.04", indexOf finds "users". The text before it ends
                                    // with "min,  3 ", and the last comma there marks the start,
                                    // so the substring trims to "3". Without a "user" word, no
                                    // Users entry is added.
                                    val userPartition = cpuInfo.indexOf("user")
                                    if (userPartition != -1) {
                                        val beforeUsers = cpuInfo.substring(0, userPartition)
                                        val usersPos = beforeUsers.lastIndexOf(",")
                                        val users = cpuInfo.substring(usersPos + 1, userPartition)
                                        systemList.add(RaspData("Users:", users.trim()))
                                    }

                                    val averageLoadPartition = cpuInfo.indexOf("load average: ")
                                    if (averageLoadPartition != -1) {
                                        val loadPart = cpuInfo.substring(averageLoadPartition)
                                        // Splitting "0.01, 0.01, 0.04" on ", " gives three values
                                        // for the 1, 5 and 15 minute averages. Fewer values throw
                                        // an index exception, which the catch below absorbs;
                                        // entries added before the failure are kept, because the
                                        // lists are merged after the try.
                                        val averageLoad = loadPart.replace("load average: ", "").split(", ")
                                        networkList.add(RaspData("Load average (last minute):", averageLoad[0]))
                                        networkList.add(RaspData("Load average (last 5 minutes):", averageLoad[1]))
                                        networkList.add(RaspData("Load average (last 15 minutes):", averageLoad[2]))
                                    }
                                } catch (ignored: Exception) {
                                    ignored.printStackTrace()
                                }
                            }

                            // The user count goes to info.system and the load averages to
                            // info.network.
                            info.system.addAll(systemList)
                            info.network.addAll(networkList)

                            if (cancelled.get()) {
                                return@Callable info
                            }
                            sshManager.execute("hostname")?.let {
                                val hostname = it.output.trim()
                                if (hostname.isNotEmpty()) {
                                    info.system.add(RaspData("Hostname:", hostname))
                                }
                            }

                            if (cancelled.get()) {
                                return@Callable info
                            }
                            // Reads response rather than output from the command result. An empty
                            // result adds no FQDNs entry.
                            sshManager.execute("hostname -A")?.let {
                                val fqdns = it.response.trim()

                                if (fqdns.isNotEmpty()) {
                                    info.system.add(RaspData("FQDNs:", fqdns))
                                }
                            }
                        }
                    }
                }
            }
        // Returned whether or not any command succeeded; a null sshManager skips the whole chain
        // and returns an empty SectionData.
        info
    }
    /**
     * Task responsible for loading CPU related information and temperatures.
     */
    val cpuInfoTask = Callable {
        // Collects lscpu fields, the CPU and GPU temperatures and the core voltage, all into
        // info.network.
        val info = SectionData()
        val tempFormatter = TemperatureFormatter(this.context)

        if (cancelled.get()) {
            return@Callable info
        }

        sshManager?.execute("lscpu")?.let { commandInfo ->
            val output = commandInfo.output
            val cpuInfoList = mutableListOf<RaspData>()
            try {
                val lines = output.split("\n")
                lines.forEach {
                    if (it.contains(":")) {
                        // Splitting with limit 2 keeps any colons inside the value. For example,
                        // "Model name:   X:Y" gives key "Model name" and value "X:Y".
                        val items = it.split(":", limit = 2)
                        val key = items[0].trim()
                        var value = items[1].trim()
                        when (key) {
                            "CPU max MHz", "CPU min MHz" -> {
                                // Keeps only the text before the first comma. For example,
                                // "1500,0000" becomes "1500", so the value reads the same when the
                                // remote locale uses a comma as decimal separator.
                                val sp = value.split(",")
                                if (sp.isNotEmpty())
                                    value = sp[0]
                            }
                        }

                        // A colon is appended back to every key so labels match the "Label:" style
                        // used by the other entries.
                        cpuInfoList.add(RaspData("$key:", value))
                    }
                }
            } catch (ignored: Exception) {

            }
            info.network.addAll(cpuInfoList)

            if (cancelled.get()) {
                return@Callable info
            }

            // The thermal zone file reports millidegrees. For example, 48312 divided by 1000 gives
            // 48.312 degrees Celsius, which createTemperature converts to Fahrenheit when
            // useFahrenheit is set. Empty or non-numeric output adds no entry.
            sshManager.execute("cat /sys/class/thermal/thermal_zone0/temp")?.let {
                val temperature = it.output
                    .let {
                        if (it.isNotEmpty()) {
                            try {
                                tempFormatter.createTemperature("CPU Temperature:", it.toDouble() / 1000, useFahrenheit)
                            } catch (ignored: Exception) {
                                null
                            }
                        } else
                            null
                    }
                temperature?.let { info.network.add(it) }

                if (cancelled.get()) {
                    return@Callable info
                }
                sshManager.execute("/opt/vc/bin/vcgencmd measure_temp")?.let {
                    //                    temp=9.6'C
                    val gpuInfo = it.output

                    // Captures everything between "temp=" and "'C". For example, "temp=9.6'C"
                    // yields "9.6", which is used directly as degrees, unlike the millidegree CPU
                    // value.
                    fun getGpuTemperatureRaw(gpuInfo: String): String? {
                        val pattern = Pattern.compile("temp=(.+)'C")
                        val matcher = pattern.matcher(gpuInfo)
                        if (matcher.find()) {
                            return matcher.group(1)
                        } else {
                            return null
                        }
                    }

                    getGpuTemperatureRaw(gpuInfo)
                        ?.let {
                            try {
                                tempFormatter.createTemperature("GPU Temperature:", it.toDouble(), useFahrenheit)
                            } catch (ignored: Exception) {
                                null
                            }
                        }
                        ?.let {
                            info.network.add(it)
                        }

                    if (cancelled.get()) {
                        return@Callable info
                    }

                    // Runs only when the GPU temperature command returned a result. Its own result
                    // feeds the trailing let, which adds the voltage entry when createVoltage
                    // returns non-null.
                    sshManager.execute("/opt/vc/bin/vcgencmd measure_volts")?.let {
                        //                    volt=1.3000V
                        val voltageInfo = it.output

                        fun getVoltageRaw(voltageInfo: String): String? {
                            // For "volt=1.3000V" the group is "1.3000". The greedy match runs to
                            // the last "V" on the line.
                            val pattern = Pattern.compile("volt=(.+)V")
                            val matcher = pattern.matcher(voltageInfo)
                            if (matcher.find()) {
                                return matcher.group(1)
                            } else {
                                return null
                            }
                        }

                        fun createVoltage(voltageInfo: String): RaspData? {
                            val voltageRaw = getVoltageRaw(voltageInfo)

                            return if (voltageRaw != null) {
                                // The unit comes from resources when the formatter exposes a
                                // context, else plain "V". For example, the value renders as
                                // "1.3000 V".
                                val voltUnit = tempFormatter.context?.getString(R.string.unit_volt) ?: "V"
                                RaspData("Core voltage:", "%s %s".format(voltageRaw, voltUnit))
                            } else
                                null
                        }

                        createVoltage(voltageInfo)
                    }?.let {
                        info.network.add(it)
                    }
                }
            }
        }
        // Holds whatever was gathered before a null result, a cancellation or the end of the
        // chain.
        info
    }

    /**
     * Reads /proc/meminfo and reports total and free memory in megabytes, stored in
     * info.temperature.
     */
    val memoryInfoTask = Callable {
        val info = SectionData()
        val context = this.context

        if (cancelled.get()) {
            return@Callable info
        }
        sshManager?.execute("cat /proc/meminfo")?.let {
            val memoryInfo = it.output

            val memoryList = mutableListOf<RaspData>()
            try {
//                    MemTotal:        3727696 kB
//                    MemFree:          743956 kB
//                    MemAvailable:    2559512 kB
//                    Buffers:           85092 kB
//                    Cached:          1870760 kB
//                    SwapCached:        29276 kB
//                    Active:          2016288 kB
//                    Inactive:         723440 kB
                val lines = memoryInfo.split("\n")
                // Only the first two lines are read, normally MemTotal and MemFree. coerceAtMost
                // keeps the range inside the list when the output has a single line, for example
                // empty output split into [""].
                for (i in 0..1.coerceAtMost(lines.size - 1)) {
                    if (lines[i].contains(":")) {
                        val items = lines[i].split(":", limit = 2)
                        val key = items[0].trim() // MemTotal
                        var value = items[1].trim() // 3727696 kB
                        val newKey = "$key:"
                        // Converts kB to whole megabytes, truncating. For example, 3727696 kB /
                        // 1024 = 3640.33, shown as "3640 MB". A value that does not parse after
                        // removing " kB" is kept as the raw text.
                        value.replace(" kB", "").toDoubleOrNull()
                            ?.let { it / 1024 }
                            ?.let {
                                val megabyteUnit = context?.getString(R.string.unit_megabyte) ?: "MB"
                                "${it.toInt()} $megabyteUnit"
                            }
                            ?.let {
                                value = it
                            }
                        memoryList.add(RaspData(newKey, value))
                    }
                }
            } catch (ignored: Exception) {

            }
            // Lines without a colon are skipped, so this can add fewer than two entries.
            info.temperature.addAll(memoryList)
        }
        info
    }

    /**
     * Parses df -T, picks the root file system and stores its type, size, usage and mount point in
     * info.memory.
     */
    val diskInfoTask = Callable {
        val info = SectionData()
        val formatter = DiskUsageFormatter(context)

        if (cancelled.get()) {
            return@Callable info
        }

        sshManager?.execute("df -T")?.let {
            val diskInfo = it.output
            //                Filesystem     Type     1K-blocks    Used Available Use% Mounted on
            //                /dev/root      ext4      29515944 6317628  21882681  23% /
            //                devtmpfs      devtmpfs    880572       0    880572   0% /dev
            fun getDiskItems(diskInfo: String): MutableList<RaspData> {
                val diskList = mutableListOf<RaspData>()
                val entries = mutableListOf<DiskUsageFormatter.DiskEntry>()

                try {
                    val lines = diskInfo.lines()
                    val pattern = Regex("\\s+")

                    // Starts at index 1 to skip the header row. A row needs seven
                    // whitespace-separated columns and a numeric 1K-blocks column; otherwise the
                    // exception aborts parsing, and the catch leaves diskList empty.
                    for (i in 1 until lines.size) {
                        val line = lines[i].trim()
                        if (line.isEmpty()) continue

                        val parts = line.split(pattern)

                        entries.add(
                            DiskUsageFormatter.DiskEntry(
                                path = parts[0],
                                type = parts[1],
                                size = parts[2].toLong(),
                                used = parts[3],
                                available = parts[4],
                                usePercent = parts[5],
                                mountPoint = parts[6]
                            )
                        )
                    }
                    // Sorting happens before the lookups below, so when several rows match, the
                    // comparator decides which one find returns first.
                    entries.sortWith(formatter.comparator)

                    // Tries three rules in order: device path /dev/root, then mount point
                    // /var/media/root, then mount point /. For example, the row "/dev/root ext4
                    // 29515944 6317628 21882681 23% /" matches the first rule. When none match, no
                    // disk entries are added.
                    val rootEntry = entries.find { it.path == "/dev/root" }
                        ?: entries.find { it.mountPoint == "/var/media/root" }
                        ?: entries.find { it.mountPoint == "/" }

                    if (rootEntry != null) {
                        diskList.add(RaspData("File System:", rootEntry.type))
                        // Size is stored as a Long, so it is turned back into a string for
                        // formatMegabytes, which takes the used and available columns as raw
                        // strings.
                        diskList.add(RaspData("Size:", formatter.formatMegabytes(rootEntry.size.toString())))
                        diskList.add(RaspData("Used:", formatter.formatMegabytes(rootEntry.used)))
                        diskList.add(RaspData("Available:", formatter.formatMegabytes(rootEntry.available)))
                        diskList.add(RaspData("Use %:", rootEntry.usePercent))
                        diskList.add(RaspData("Mounted on:", rootEntry.mountPoint))
                    }
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }

                return diskList
            }
            info.memory.addAll(getDiskItems(diskInfo))
        }
        info
    }

    /**
     * Task responsible for loading network information using different commands.
     */
    val networkInfoTask = Callable {
        // Cancellation before the first command returns an empty SectionData rather than a partial
        // one.
        if (cancelled.get()) {
            return@Callable SectionData()
        }

        val usefulInfoCommand = "ip -s addr show"
        val backupCommand = "ip addr show"

        sshManager?.execute(usefulInfoCommand)?.let {
            // Fall back to the plain command when the statistics option is not supported
            if (it.errorResponse.isNotEmpty()) {
                if (cancelled.get()) {
                    return@Callable SectionData()
                }

                // The fallback result replaces the first one. If it is null, the chain ends and
                // the elvis below returns an empty SectionData.
                sshManager.execute(backupCommand)
            } else it
        }?.let { commandInfo ->
            val context = this.context
            val commandOutput = commandInfo.output

            fun getItemsInNetworkInterface(commandOutput: String): SectionData {
                val sectionData = SectionData()
                // Splitting on tabs as well as line breaks turns tab-separated tokens into their
                // own trimmed lines before the parsers filter them.
                val lines = commandOutput
                    .split("[\\r\\n\\t]".toRegex())
                    .map { it.trim() }

                // Each parser is given the full line list and filters it for its own interface, so
                // the three interfaces are parsed independently of each other.
                val ethParser = NetworkInfoParser(context, NetworkInterface2.ETH0)
                ethParser.filterInterfaces(lines)
                val wlanParser = NetworkInfoParser(context, NetworkInterface2.WLAN0)
                wlanParser.filterInterfaces(lines)
                val loParser = NetworkInfoParser(context, NetworkInterface2.LO)
                loParser.filterInterfaces(lines)

                // Interface details are stored in reused section fields: eth0 in storage, wlan0
                // in traffic, lo in processes.
                sectionData.storage.addAll(ethParser.buildDetails())
                sectionData.traffic.addAll(wlanParser.buildDetails())
                sectionData.processes.addAll(loParser.buildDetails())

                if (sectionData.storage.isEmpty() && sectionData.traffic.isEmpty() &&
                    sectionData.processes.isEmpty()
                ) {
                    // When no interface produced details, the raw command output is shown as a
                    // single entry labelled "-", so the user still sees something.
                    sectionData.processes = listOf(RaspData("-", commandOutput)).toMutableList()
                }

                return sectionData
            }

            getItemsInNetworkInterface(commandOutput)
        } ?: SectionData()
    }
}
