/*
 * Defines one Comparator whose int field a picks, at each call, one of sixteen orderings. Indices
 * 0 to 2 hand both arguments to static helpers for Crashlytics custom attributes and report files,
 * index 3 orders disk entries by size, and every later index orders process records by a single
 * field. The companion object holds one ready-made instance per index, so callers choose an
 * ordering by picking a field instead of building comparators. Each branch casts both arguments to
 * its own element type, so a mismatched element throws ClassCastException.
 */
package com.google.firebase.crashlytics.internal.common

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import java.io.File
import java.util.Comparator
import java.util.Locale
import app.rasp.DiskUsageFormatter
import app.ssh.process.ProcessInfo
import v4.IntegerParser

/** Comparator whose sort order is selected by the index [a]. */
class c_2 : Comparator<Any?> {
    /**
     * Branch selector read on every compare call; values 0 to 14 have their own branch, and any
     * other value, negative or above 14, falls through to the memory-usage ordering.
     */
    @JvmField
    val a: Int

    constructor(a: Int) {
        this.a = a
    }

    /**
     * The result starts at 0, so in every branch from index 3 on, a null first argument yields 0
     * and the second argument is not examined.
     */
    override fun compare(o: Any?, o2: Any?): Int {
        var i = 0
        when (a) {
            0 -> return SessionReportingCoordinator.b(
                o as CrashlyticsReport.CustomAttribute?,
                o2 as CrashlyticsReport.CustomAttribute?
            )

            1 -> return CrashlyticsReportPersistence.a(
                o as File?,
                o2 as File?
            )

            2 -> return CrashlyticsReportPersistence.e(
                o as File?,
                o2 as File?
            )

            // Orders DiskEntry values by size in ascending order; a null first entry compares as
            // equal to anything.
            3 -> {
                val diskEntry = o as DiskUsageFormatter.DiskEntry?
                val diskEntry2 = o2 as DiskUsageFormatter.DiskEntry
                val l = diskEntry?.size
                if (l != null) {
                    i = l.compareTo(diskEntry2.size)
                }
                return i
            }

            // Process branches from here on sort ascending by one field; reversing the order has
            // to be done by the caller, for example through Comparator.reversed.
            4 -> {
                val processInfo = o as ProcessInfo?
                val processInfo2 = o2 as ProcessInfo
                if (processInfo == null) {
                    return 0
                }
                i = processInfo!!.pid.compareTo(processInfo2.pid)
                return i
            }

            5 -> {
                val processInfo3 = o as ProcessInfo?
                val processInfo4 = o2 as ProcessInfo
                i = if (processInfo3 == null) {
                    0
                } else {
                    processInfo3!!.timeMillis.compareTo(
                        processInfo4!!.timeMillis
                    )
                }
                return i
            }

            // Both commands are lowercased with Locale.ENGLISH, so the order ignores case and does
            // not change with the device locale; "Bash" against "bash" gives 0.
            6 -> {
                val processInfo5 = o as ProcessInfo?
                val processInfo6 = o2 as ProcessInfo
                val str =
                    if (processInfo5 == null) null else processInfo5!!.command.lowercase(Locale.ENGLISH)
                if (str != null) {
                    i = str.compareTo(processInfo6!!.command.lowercase(Locale.ENGLISH))
                }
                return i
            }

            7 -> {
                val processInfo7 = o as ProcessInfo?
                val processInfo8 = o2 as ProcessInfo
                val str2 =
                    if (processInfo7 == null) null else processInfo7!!.user.lowercase(Locale.ENGLISH)
                if (str2 != null) {
                    i = str2.compareTo(processInfo8!!.user.lowercase(Locale.ENGLISH))
                }
                return i
            }

            8 -> {
                val processInfo9 = o as ProcessInfo?
                val processInfo10 = o2 as ProcessInfo
                if (processInfo9 == null) {
                    return 0
                }
                i = processInfo9!!.priorityValue.compareTo(processInfo10.priorityValue)
                return i
            }

            // Nice values are text and are compared as numbers, so "10" sorts after "9", unlike a
            // plain string comparison.
            9 -> {
                val processInfo11 = o as ProcessInfo?
                val processInfo12 = o2 as ProcessInfo
                // An unparsable value counts as 0
                val valueOf =
                    if (processInfo11 == null) null else Integer.valueOf(
                        IntegerParser.toIntOrNull(
                            (processInfo11 as ProcessInfo).nice
                        ) ?: 0
                    )
                if (valueOf != null) {
                    // An unparsable nice value on the second argument leaves i at 0, so both sides
                    // treat bad input the same way: "5" against "x" compares 5 with 0 and gives a
                    // positive result, and "-3" against "2" gives a negative one.
                    val y = IntegerParser.toIntOrNull(processInfo12!!.nice)
                    if (y != null) {
                        i = y.toInt()
                    }
                    i = valueOf.compareTo(i)
                }
                return i
            }

            10 -> {
                val processInfo13 = o as ProcessInfo?
                val processInfo14 = o2 as ProcessInfo
                i = if (processInfo13 == null) {
                    0
                } else {
                    processInfo13!!.virt.compareTo(
                        processInfo14!!.virt
                    )
                }
                return i
            }

            11 -> {
                val processInfo15 = o as ProcessInfo?
                val processInfo16 = o2 as ProcessInfo
                i = if (processInfo15 == null) {
                    0
                } else {
                    processInfo15!!.res.compareTo(
                        processInfo16!!.res
                    )
                }
                return i
            }

            12 -> {
                val processInfo17 = o as ProcessInfo?
                val processInfo18 = o2 as ProcessInfo
                i = if (processInfo17 == null) {
                    0
                } else {
                    processInfo17!!.shr.compareTo(
                        processInfo18!!.shr
                    )
                }
                return i
            }

            13 -> {
                val processInfo19 = o as ProcessInfo?
                val processInfo20 = o2 as ProcessInfo
                val valueOf2 =
                    if (processInfo19 == null) null else (processInfo19 as ProcessInfo).state
                if (valueOf2 != null) {
                    i = valueOf2.compareTo(
                        processInfo20!!.state
                    )
                }
                return i
            }

            // Boxing to Double uses Double.compareTo, which puts NaN after every other value and
            // -0.0 before 0.0, so the ordering stays total even for odd CPU readings.
            14 -> {
                val processInfo21 = o as ProcessInfo?
                val processInfo22 = o2 as ProcessInfo
                val valueOf3 =
                    if (processInfo21 == null) null else java.lang.Double.valueOf(
                        (processInfo21 as ProcessInfo).cpuUsage
                    )
                if (valueOf3 != null) {
                    i = valueOf3.compareTo(
                        java.lang.Double.valueOf(
                            processInfo22!!.cpuUsage
                        )
                    )
                }
                return i
            }

            else -> {
                // Reached for index 15, the value stored in q, and for any other index not matched
                // above; it orders by memUsage.
                val processInfo23 = o as ProcessInfo?
                val processInfo24 = o2 as ProcessInfo
                val valueOf4 = if (processInfo23 == null) null else processInfo23!!.memUsage
                if (valueOf4 != null) {
                    i = valueOf4!!.compareTo(
                        processInfo24!!.memUsage
                    )
                }
                return i
            }
        }
    }

    /**
     * Shared instances, one per index: b through q map to indices 0 through 15 in order. The
     * comparator keeps no state beyond a, so one instance can be reused across sorts and threads.
     */
    companion object {
        @JvmField
        val b = c_2(0)

        @JvmField
        val c = c_2(1)

        @JvmField
        val d = c_2(2)

        @JvmField
        val e = c_2(3)

        @JvmField
        val f = c_2(4)

        @JvmField
        val g = c_2(5)

        @JvmField
        val h = c_2(6)

        @JvmField
        val i = c_2(7)

        @JvmField
        val j = c_2(8)

        @JvmField
        val k = c_2(9)

        @JvmField
        val l = c_2(10)

        @JvmField
        val m = c_2(11)

        @JvmField
        val n = c_2(12)

        @JvmField
        val o = c_2(13)

        @JvmField
        val p = c_2(14)

        @JvmField
        val q = c_2(15)
    }
}
