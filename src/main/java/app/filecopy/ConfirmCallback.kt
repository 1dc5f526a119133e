/*
 * Forwards the overwrite dialog's confirmed result and chosen actions to owner's startCopy.
 */
package app.filecopy

class ConfirmCallback(val owner: CopyTask) : (CopyResult, Map<String, Int>) -> Unit {
    override fun invoke(result: CopyResult, actions: Map<String, Int>) =
        owner.startCopy(result, actions)
}
