/*
 * Sends each clickable item of the settings screen, chosen by actionId, to its action. These
 * actions are confirmation dialogs for reset and for setting, changing or removing a password;
 * document picker intents for settings export and import; ad consent updates; bulk changes to pro
 * key status; purchase restoration; and starting the billing, translator and pro key activities.
 * The dialogs only attach listeners to their buttons, so the work runs later when a button is
 * pressed. Request codes 58 and 59 let the activity tell the export and import picker results
 * apart.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.consent.inter.Consent;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.revenuecat.purchases.Purchases;

import it.Bratatix.androidutilsx.jni.StringNativeLib;
import it.Bratatix.raspcontroller.activity.ActivityBilling;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.Bratatix.raspcontroller.activity.ActivityProKey;
import it.Bratatix.translatortoolx.activity.ActivityTranslatorMain;
import it.ettoregallina.raspcontroller.huawei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ads.AdConsentManager;
import app.ads.CacheManager;
import app.ads.ConsentUpdateHandler;
import app.ads.LambdaMessageCallback;
import app.ads.OwnedPurchasesFailureListener;
import app.ads.OwnedPurchasesSuccessListener;
import app.ads.PurchaseCheckHandler;
import app.ads2.ConsentFormHelper;
import app.billing.plans.EntitlementStatusListener;
import app.util.ClickAction;
import app.ui.ToastFactory;
import app.purchase.ThemeResolver;

public final class SettingsClickListener
  implements View.OnClickListener
{
  public final ActivityImpostazioni activity;
  /**
   * The values are 0 reset, 1 export, 2 consent, 3 set password, 4 change password, 5 remove
   * password, 6 set every key to status 2, 7 reset key statuses, 8 billing, 9 restore purchases,
   * 10 import, 11 translator, and any other value opens the pro key screen.
   */
  public final int actionId;
  
  public SettingsClickListener(ActivityImpostazioni activityImpostazioni, int actionId)
  {
    this.actionId = actionId;
    activity = activityImpostazioni;
  }
  
  @Override
  public final void onClick(View view)
  {
    ActivityImpostazioni localActivityImpostazioni = activity;
    // i is used only as the loop index in case 6.
    int i = 0;
    switch (actionId)
    {
    case 0: 
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(localActivityImpostazioni);
      localBuilder.setTitle(R.string.reset_app_titolo);
      localBuilder.setMessage(R.string.reset_app_messaggio);
      // Only OK carries a listener; cancel passes null and just closes the dialog.
      localBuilder.setPositiveButton(android.R.string.ok, new ResetAppListener(localActivityImpostazioni, 1));
      localBuilder.setNegativeButton(android.R.string.cancel, null);
      localBuilder.create().show();
      return;
    }
    case 1: 
    {
      Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
      intent.addCategory("android.intent.category.OPENABLE");
      intent.setType("*/*");
      String appName = localActivityImpostazioni.getString(R.string.app_name);
      Date date = new Date();
      // Locale.ENGLISH keeps the yyyyMMdd digits in ASCII whatever the device locale is, so the
      // suggested file name stays predictable.
      intent.putExtra("android.intent.extra.TITLE",
              appName + " - Settings - " + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date)
              + ".zip");
      try {
        // 58: request code of the settings export
        localActivityImpostazioni.startActivityForResult(intent, 58);
      } catch (ActivityNotFoundException e) {
        // If no document provider exists, the user sees a toast instead of a crash.
        ToastFactory.makeText(localActivityImpostazioni, "File management activity not found", 1).show();
      }
      return;
    }
    case 2: 
    {
      if ("huawei".equals("google")) {
        ConsentFormHelper consentManager = localActivityImpostazioni.admobConsentManager;
        Context context = consentManager.getContext();
        // Consent is requested only when a context exists and the user's location is in the EEA or
        // unknown.
        if (context != null && ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
          localActivityImpostazioni.admobConsentManager.requestConsent(null);
        }
      } else if ("huawei".equals("huawei")) {
        // Boolean.TRUE.equals treats a null personalizedAds as false. No update is requested until it
        // is known to be true.
        if (Boolean.TRUE.equals(AdConsentManager.personalizedAds)) {
          AdConsentManager huaweiAdsConsent = localActivityImpostazioni.huaweiAdsConsent;
          Consent.getInstance(huaweiAdsConsent.getContext()).requestConsentUpdate(new ConsentUpdateHandler(huaweiAdsConsent, null));
        }
      }
      return;
    }
    case 3: 
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(localActivityImpostazioni);
      localBuilder.setTitle(R.string.inserisci_password);
      View dialogView = LayoutInflater.from(localActivityImpostazioni).inflate(R.layout.dialog_nuova_password, null);
      localBuilder.setView(dialogView);
      // Both fields go to DialogClickListener2, the positive button's handler, which receives them
      // when OK is pressed.
      EditText passwordEditText = (EditText) dialogView.findViewById(R.id.passwordEditText);
      EditText confirmEditText = (EditText) dialogView.findViewById(R.id.confermaPasswordEditText);
      localBuilder.setPositiveButton(R.string.inserisci_password, new DialogClickListener2(localActivityImpostazioni, passwordEditText, confirmEditText));
      localBuilder.setNegativeButton(android.R.string.cancel, null);
      localBuilder.create().show();
      return;
    }
    case 4: 
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(localActivityImpostazioni);
      localBuilder.setTitle(R.string.modifica_password);
      View dialogView = LayoutInflater.from(localActivityImpostazioni).inflate(R.layout.dialog_modifica_password, null);
      localBuilder.setView(dialogView);
      EditText oldPasswordEditText = (EditText) dialogView.findViewById(R.id.vecchiaPasswordEditText);
      EditText newPasswordEditText = (EditText) dialogView.findViewById(R.id.nuovaPasswordEditText);
      EditText confirmEditText = (EditText) dialogView.findViewById(R.id.confermaPasswordEditText);
      // All three fields are handed to SaveDialogListener, which receives them when the change
      // button is pressed.
      localBuilder.setPositiveButton(R.string.modifica_password, new SaveDialogListener(localActivityImpostazioni, oldPasswordEditText, newPasswordEditText, confirmEditText));
      localBuilder.setNegativeButton(android.R.string.cancel, null);
      localBuilder.create().show();
      return;
    }
    case 5: 
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(localActivityImpostazioni);
      localBuilder.setTitle(R.string.rimuovi_password);
      View dialogView = LayoutInflater.from(localActivityImpostazioni).inflate(R.layout.dialog_inserisci_password, null);
      localBuilder.setView(dialogView);
      EditText passwordEditText = (EditText) dialogView.findViewById(R.id.passwordEditText);
      localBuilder.setPositiveButton(R.string.rimuovi_password, new ClickAction(localActivityImpostazioni, passwordEditText));
      localBuilder.setNegativeButton(android.R.string.cancel, null);
      localBuilder.create().show();
      return;
    }
    case 6: 
    {
      String[] keys = localActivityImpostazioni.proKeyUtils.getKeys();
      int length = keys.length;
      // Every key returned by getKeys is set to status 2; an empty array changes nothing.
      while (i < length) {
        String key = keys[i];
        i++;
        localActivityImpostazioni.proKeyUtils.setStatus(key, 2);
      }
      return;
    }
    case 7: 
    {
      localActivityImpostazioni.proKeyUtils.resetStatus();
      return;
    }
    case 8: 
      localActivityImpostazioni.startActivity(new Intent(localActivityImpostazioni, ActivityBilling.class));
      return;
    case 9: 
    {
      // The loading summary is set before the asynchronous restore starts, so it is shown while
      // the query runs.
      localActivityImpostazioni.preferenceRipristinoSottoscrizione.setSummary(R.string.butils_caricamento);
      if ("huawei".equals("google")) {
        String jniValue = StringNativeLib.str347951FromJNI();
        RestoreSubscriptionCallback restoreCallback = new RestoreSubscriptionCallback(localActivityImpostazioni);
        app.billing.plans.LambdaMessageCallback callbackWrapper = new app.billing.plans.LambdaMessageCallback(restoreCallback);
        Purchases.Companion.getSharedInstance().restorePurchases(new EntitlementStatusListener(jniValue, localActivityImpostazioni, callbackWrapper));
      } else {
        if (!"huawei".equals("huawei")) {
          throw new IllegalArgumentException("Flavor non valido");
        }
        RestoreSubscriptionRetryCallback restoreCallback = new RestoreSubscriptionRetryCallback(localActivityImpostazioni);
        LambdaMessageCallback resultAdapter = new LambdaMessageCallback(restoreCallback);
        // The same PurchaseCheckHandler is passed to both the success and the failure listeners,
        // so both outcomes reach one place.
        PurchaseCheckHandler resultHandler = new PurchaseCheckHandler(localActivityImpostazioni, resultAdapter);
        // price type 2: subscriptions, price type 1: non-consumables
        OwnedPurchasesReq subscriptionsReq = new OwnedPurchasesReq();
        subscriptionsReq.setPriceType(2);
        OwnedPurchasesReq nonConsumablesReq = new OwnedPurchasesReq();
        nonConsumablesReq.setPriceType(1);
        CacheManager purchasesParser = new CacheManager(localActivityImpostazioni);
        ArrayList list = new ArrayList();
        // Only the subscriptions query starts here. The non-consumables request, the parser and
        // the shared result list are handed to the success listener rather than queried now.
        Task task = Iap.getIapClient(localActivityImpostazioni).obtainOwnedPurchases(subscriptionsReq);
        task.addOnSuccessListener(new OwnedPurchasesSuccessListener(list, localActivityImpostazioni, nonConsumablesReq, purchasesParser, resultHandler));
        task.addOnFailureListener(new OwnedPurchasesFailureListener(resultHandler, 0));
      }
      return;
    }
    case 10: 
    {
      Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
      intent.addCategory("android.intent.category.OPENABLE");
      intent.setType("*/*");
      try {
        // 59: request code of the settings import
        localActivityImpostazioni.startActivityForResult(intent, 59);
      } catch (ActivityNotFoundException e) {
        ToastFactory.makeText(localActivityImpostazioni, "File management activity not found", 1).show();
      }
      return;
    }
    case 11: 
    {
      Intent intent = new Intent(localActivityImpostazioni, ActivityTranslatorMain.class);
      // The translator screen receives the current theme resource id through the res_id_theme
      // extra.
      intent.putExtra("res_id_theme", new ThemeResolver(localActivityImpostazioni).getThemeResId());
      localActivityImpostazioni.startActivity(intent);
      return;
    }
    default: 
      // Any actionId below 0 or above 11 opens the pro key screen.
      localActivityImpostazioni.startActivity(new Intent(localActivityImpostazioni, ActivityProKey.class));
      return;
    }
  }
}
