package app.dispatch;

import android.app.Activity;
import android.content.IntentSender;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import billing.IapError;
import billing.IapHelper;
import billing.PurchaseManager;

import c0.a_2;

import callbacks.ResultCallback;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.components.OptionalProvider;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.support.api.client.Status;

import app.store.ReviewHelper;
import app.store.SearchController;

import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetComando;
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan;
import it.Bratatix.raspcontroller.ssh.wol.DatiWol;
import it.ettoregallina.raspcontroller.huawei.R;

import listeners.NavigationListener;

import app.function.l_2;

/**
 * Each constructor pairs the two objects for exactly one of the implemented callbacks. Invoking
 * any other interface method on that instance casts first and second to the wrong types and throws
 * ClassCastException.
 */
public final class CallbackAdapter implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, TransportScheduleCallback, SearchView.OnCloseListener, OnCompleteListener, PopupMenu.OnMenuItemClickListener, IapHelper.OnFailureListener, ResultCallback {
    public final Object first;
    public final Object second;

    /**
     * Used as IapHelper.OnFailureListener only.
     */
    public CallbackAdapter(Activity activity, l_2 onFailure) {
        this.first = activity;
        this.second = onFailure;
    }

    /**
     * Used as SynchronizationGuard.CriticalSection only.
     */
    public CallbackAdapter(Uploader uploader, TransportContext transportContext) {
        this.first = uploader;
        this.second = transportContext;
    }

    /**
     * Used as TransportScheduleCallback only.
     */
    public CallbackAdapter(TaskCompletionSource taskCompletionSource, CrashlyticsReportWithSessionId report) {
        this.first = taskCompletionSource;
        this.second = report;
    }

    /**
     * Used as Deferred.DeferredHandler only.
     */
    public CallbackAdapter(Deferred.DeferredHandler handler, Deferred.DeferredHandler otherHandler) {
        this.first = handler;
        this.second = otherHandler;
    }

    /**
     * Stores the pair in first and second only; no method here casts to PurchaseManager.
     */
    public CallbackAdapter(PurchaseManager purchaseManager, PurchaseManager.PurchaseListener purchaseListener) {
        this.first = purchaseManager;
        this.second = purchaseListener;
    }

    /**
     * Used as SearchView.OnCloseListener only.
     */
    public CallbackAdapter(SearchController.SearchCallbacks searchCallbacks, SearchController searchController) {
        this.first = searchCallbacks;
        this.second = searchController;
    }

    /**
     * Used as OnCompleteListener only.
     */
    public CallbackAdapter(ReviewHelper helper, ReviewManager reviewManager) {
        this.first = helper;
        this.second = reviewManager;
    }

    /**
     * Used as PopupMenu.OnMenuItemClickListener only.
     */
    public CallbackAdapter(ActivityWakeOnLan activityWakeOnLan, DatiWol datiWol) {
        this.first = activityWakeOnLan;
        this.second = datiWol;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        return Uploader.c((Uploader) this.first, (TransportContext) this.second);
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        OptionalProvider._lambda$whenAvailable$2((Deferred.DeferredHandler) this.first, (Deferred.DeferredHandler) this.second, provider);
    }

    @Override // com.google.android.datatransport.TransportScheduleCallback
    public void onSchedule(Exception exception) {
        DataTransportCrashlyticsReportSender.b((TaskCompletionSource) this.first, (CrashlyticsReportWithSessionId) this.second, exception);
    }

    @Override // com.google.android.play.core.tasks.OnCompleteListener
    public void onComplete(Task task) {
        ReviewHelper helper = (ReviewHelper) this.first;
        ReviewManager reviewManager = (ReviewManager) this.second;
        a_2.f(helper, "this$0");
        a_2.f(reviewManager, "$reviewManager");
        a_2.f(task, "req");
        // The flow starts only when no review was requested yet and the info request succeeded; a
        // failed request is silently dropped.
        if (!helper.reviewRequested && task.isSuccessful()) {
            Object result = task.getResult();
            a_2.e(result, "req.result");
            ReviewInfo reviewInfo = (ReviewInfo) result;
            Task launchReviewFlow = reviewManager.launchReviewFlow(helper.activity, reviewInfo);
            a_2.e(launchReviewFlow, "reviewManager.launchReviewFlow(activity, reviewInfo)");
            launchReviewFlow.addOnCompleteListener(new NavigationListener(helper));
        }
    }

    @Override // billing.IapHelper.OnFailureListener
    public void onFailure(Exception exception) {
        Activity activity = (Activity) this.first;
        l_2 function1 = (l_2) this.second;
        a_2.f(activity, "$activity");
        a_2.f(function1, "$onFailure");
        // For status 60050 with a resolution, the resolution is started with request code 8966,
        // which comes back to the activity's result callback. A failure to send is only printed,
        // and the error is still reported below.
        if (exception instanceof IapApiException) {
            Status status = ((IapApiException) exception).getStatus();
            a_2.e(status, "e.status");
            if (status.getStatusCode() == 60050) {
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 8966);
                    } catch (IntentSender.SendIntentException e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                status.getStatusCode();
            }
        }
        // Status codes map as 60005 to NETWORK, 60050 to NOT_LOGIN and 60054 to
        // AREA_NOT_SUPPORTED; any other code is UNKNOWN. Exceptions of other types are UNKNOWN and
        // get no status.
        IapError iapError;
        if (exception instanceof IapApiException) {
            IapApiException apiException = (IapApiException) exception;
            int statusCode = apiException.getStatusCode();
            if (statusCode != 60005) {
                if (statusCode != 60050) {
                    if (statusCode != 60054) {
                        iapError = IapError.UNKNOWN;
                    } else {
                        iapError = IapError.AREA_NOT_SUPPORTED;
                    }
                } else {
                    iapError = IapError.NOT_LOGIN;
                }
            } else {
                iapError = IapError.NETWORK;
            }
            iapError.status = apiException.getStatus();
        } else {
            iapError = IapError.UNKNOWN;
        }
        // Runs for every failure, including one whose resolution was just started.
        function1.invoke(iapError);
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        ActivityWakeOnLan activityWakeOnLan = (ActivityWakeOnLan) this.first;
        DatiWol datiWol = (DatiWol) this.second;
        a_2.f(activityWakeOnLan, "this$0");
        a_2.f(datiWol, "$datiWol");
        a_2.f(menuItem, "item");
        // Returning true marks the click handled; unknown item ids return false so other handlers
        // may take them.
        switch (menuItem.getItemId()) {
            case R.id.modifica_wol_menu_item:
                // The edit dialog gets the entry's current position in the list.
                activityWakeOnLan.showEditDialog(datiWol, activityWakeOnLan.indexOf(datiWol));
                return true;
            case R.id.mostra_icona_menu_item:
                ActivityConfigWidgetComando.createShortcut(activityWakeOnLan, datiWol);
                return true;
            case R.id.rimuovi_menu_item:
                // The list is refreshed after the delete so the removed entry disappears from the
                // screen.
                activityWakeOnLan.getDatabaseManager().dbManager.delete(datiWol);
                activityWakeOnLan.refreshList();
                return true;
            default:
                return false;
        }
    }

    @Override // androidx.appcompat.widget.SearchView.OnCloseListener
    public boolean onClose() {
        return SearchController.handleClose((SearchController.SearchCallbacks) this.first, (SearchController) this.second);
    }
}
