package monitor

/** Informazioni su un disco di cui è stato eseguito il parsing */
class DiskInfo {
    /**
     * The size and percent fields stay NaN until parsed. parse keeps only disks with all four set.
     */
    var mountPoint: String = ""
    var diskTotal = Double.NaN
    var diskUsed = Double.NaN
    var diskFree = Double.NaN
    var diskPercent = Float.NaN
}
