/*
 * Holds display rows in seven sections, each list starting empty and replaceable as a whole.
 */
package app.rasp

/**
 * Display data grouped by section.
 */
class SectionData {
    var system: MutableList<RaspData> = ArrayList()

    /**
     * CollectTask sets this to a new list joining the general and CPU tasks' network rows.
     */
    var network: MutableList<RaspData> = ArrayList()

    var temperature: MutableList<RaspData> = ArrayList()

    var memory: MutableList<RaspData> = ArrayList()

    var storage: MutableList<RaspData> = ArrayList()

    var traffic: MutableList<RaspData> = ArrayList()

    var processes: MutableList<RaspData> = ArrayList()
}
