/*
 * Handles the result of a subscription restore started from the settings screen, with the same
 * steps as RestoreSubscriptionCallback. The preference summary goes back to its description, a
 * null error sets the Pro status to true, and any other message appears as a long toast.
 */
package app.listeners

import android.widget.Toast
import app.purchase.ProManager
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.ettoregallina.raspcontroller.huawei.R

 /** Updates the Pro subscription state after a restore attempt from the settings screen. */
class RestoreSubscriptionRetryCallback(
     val activity: ActivityImpostazioni,
 ) : (String?) -> Unit {

     override fun invoke(errorMessage: String?) {
         val preferenceRipristinoSottoscrizione = activity.preferenceRipristinoSottoscrizione
         preferenceRipristinoSottoscrizione.setSummary(
             R.string.butils_ripristina_sottoscrizione_descrizione
         )
         if(errorMessage == null){
             ProManager.getInstance(activity).setProStatus(true, activity, false)
         }else {
             ToastUtils.makeTextToast(activity, errorMessage, Toast.LENGTH_LONG).show()
         }
     }

 }
