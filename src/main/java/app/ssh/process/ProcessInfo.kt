/*
 * Holds one row of top's batch output and builds it from text. parseLine splits a line into fields
 * and fills an instance, converting m and g size suffixes and comma decimals, and the companion
 * comparators order rows by any column, using getPriorityValue and getTimeMillis to turn text
 * columns into sortable numbers.
 */
package app.ssh.process

class ProcessInfo {

    /**
     * -1 and empty strings stay in place until parseLine fills the fields.
     */
    var pid: Long = -1
    var user: String = ""

    var priority: String = ""
    fun getPriorityValue(): Int {
        // rt sorts above every numeric priority below 10000, and any other non-numeric text counts
        // as 0.
        return if (priority == "rt") 10000 else priority.toIntOrNull() ?: 0
    }

    var nice: String = ""
    var virt: Long = -1
    var res: Long = -1
    var shr: Long = -1
    var state: String = ""
    var cpuUsage: Double = 0.0
    var memUsage: Double = 0.0
    var time: String = ""
    var command: String = ""

    /**
     * A malformed time yields 0, so such rows come first under byTime.
     */
    fun getTimeMillis(): Long = try {
        times(time)
    } catch (e: Exception) {
        0
    }

    /**
     * Expects minutes:seconds.hundredths; for example 12:34.56 gives 12*60000 + 34*1000 + 56*10 =
     * 754560 ms.
     */
    private fun times(t: String): Long {
        val split = t.split(".")
        val secondi = split[1].toLong() * 10 // converto in millisecondi
        val s2 = split[0]

        val split2 = s2.split(":")
        val minuti = split2[0].toLong()
        val secondi2 = split2[1].toLong()
        return minuti * 60 * 1000 + secondi2 * 1000 + secondi
    }

    companion object {
        val byPid = compareBy<ProcessInfo> { it.pid }
        val byUser = compareBy<ProcessInfo> { it.user }
        val byPriority = compareBy<ProcessInfo> { it.getPriorityValue() }
        val byNice = compareBy<ProcessInfo> { it.nice.toIntOrNull() ?: 0 }
        val byVirt = compareBy<ProcessInfo> { it.virt }
        val byRes = compareBy<ProcessInfo> { it.res }
        val byShr = compareBy<ProcessInfo> { it.shr }
        val byState = compareBy<ProcessInfo> { it.state }
        val byCpu = compareBy<ProcessInfo> { it.cpuUsage }
        val byMem = compareBy<ProcessInfo> { it.memUsage }
        val byTime = compareBy<ProcessInfo> { it.getTimeMillis() }
        val byCommand = compareBy<ProcessInfo> { it.command }

        fun parseLine(line: String): ProcessInfo {
            // Runs of spaces collapse, so a command containing spaces is rejoined below with
            // single spaces.
            val wordList = line.split(" ").filter { it.isNotEmpty() }

            if (wordList.count() < 12)
                throw RuntimeException("Impossible to get the process from the line \"$line\"")

            return try {
                ProcessInfo().apply {
                    pid = wordList[0].toLong()
                    user = wordList[1]
                    priority = wordList[2]
                    nice = wordList[3]
                    virt = parseSize(wordList[4])
                    res = parseSize(wordList[5])
                    shr = parseSize(wordList[6])
                    state = wordList[7]
                    cpuUsage = wordList[8].replace(",", ".").toDouble()
                    memUsage = wordList[9].replace(",", ".").toDouble()
                    time = wordList[10]
                    if (wordList.count() == 12)
                        command = wordList[11]
                    else if (wordList.count() > 12)
                        command = wordList.subList(11, wordList.count())
                            .joinToString(" ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A field that fails to convert is reported with the whole line, the same way as a
                // short line.
                throw RuntimeException("Impossible to get the process from the line \"$line\"")
            }
        }

        private fun parsePercent(str: String): Double {
            // Drops only the last character, here the size suffix, so 1.5m becomes 1.5.
            val s = str.substring(0, str.length - 1)
            return s.replace(",", ".").toDouble()
        }

        /**
         * m is scaled by 1024 and g by 1024*1024, so 1.5m gives 1536 and 2g gives 2097152; any
         * other text must be a plain integer or it throws.
         */
        private fun parseSize(str: String) = when {
            str.endsWith("m", ignoreCase = true) ->
                (parsePercent(str) * 1024).toLong()
            str.endsWith("g", ignoreCase = true) ->
                (parsePercent(str) * 1024 * 1024).toLong()
            else ->
                str.toLong()
        }
    }
}
