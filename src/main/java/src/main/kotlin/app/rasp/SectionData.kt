package app.rasp

/**
 * Display data grouped by section.
 */
class SectionData {
    /**
     * Every section starts as an empty list and is never null, so readers need no null check.
     */
    var system: List<RaspData> = ArrayList()

    var network: List<RaspData> = ArrayList()

    var temperature: List<RaspData> = ArrayList()

    var memory: List<RaspData> = ArrayList()

    var storage: List<RaspData> = ArrayList()

    var traffic: List<RaspData> = ArrayList()

    var processes: List<RaspData> = ArrayList()
}
