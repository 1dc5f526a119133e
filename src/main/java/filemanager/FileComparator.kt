/*
 * Compares two files by the field chosen in code, falling back to the name when size or date are
 * equal.
 */
package filemanager

/**
 * Ordina per nome, dimensione, data o tipo: code = 2 × SortField.ordinal, +1 per l'ordine decrescente.
 */
class FileComparator(private val manager: FileListManager, private val code: Int) : Comparator<FileItem> {
    override fun compare(f1: FileItem, f2: FileItem): Int {
        val result = when (code / 2) {
            1 -> f1.size.compareTo(f2.size).takeIf { it != 0 } ?: manager.compareByName(f1, f2)
            2 -> f1.lastModified.compareTo(f2.lastModified).takeIf { it != 0 } ?: manager.compareByName(f1, f2)
            3 -> manager.compareByExtension(f1, f2)
            else -> manager.compareByName(f1, f2)
        }
        // Odd codes reverse the order: code 3 sorts by size (3 / 2 = 1), descending.
        return if (code % 2 == 1) -result else result
    }
}
