/*
 * Implements three unrelated callbacks in one object: a search-view close listener, a review-info
 * completion listener, and a popup-menu click listener for a wake-on-LAN entry. The constructor
 * used decides which callback works. Each constructor stores its two arguments in first and
 * second, and each callback casts those fields back to the types its own constructor stored. An
 * instance must therefore only be registered for the callback that matches its constructor, or the
 * casts throw ClassCastException.
 */
package app.dispatch;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.store.ReviewHelper;
import app.util.ClickAction;
import app.store.SearchController;

import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan;
import it.Bratatix.raspcontroller.ssh.wol.DatiWol;
import it.ettoregallina.raspcontroller.huawei.R;

public final class CallbackAdapter implements SearchView.OnCloseListener, OnCompleteListener<ReviewInfo>, PopupMenu.OnMenuItemClickListener {
    /**
     * The runtime types of first and second depend on which constructor built the instance, so
     * neither field can be read without knowing that.
     */
    public final Object first;
    public final Object second;

    public CallbackAdapter(SearchController.SearchCallbacks searchCallbacks, SearchController searchController) {
        this.first = searchCallbacks;
        this.second = searchController;
    }

    public CallbackAdapter(ReviewHelper helper, ReviewManager reviewManager) {
        this.first = helper;
        this.second = reviewManager;
    }

    public CallbackAdapter(ActivityWakeOnLan activityWakeOnLan, DatiWol datiWol) {
        this.first = activityWakeOnLan;
        this.second = datiWol;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task<ReviewInfo> task) {
        ReviewHelper helper = (ReviewHelper) this.first;
        ReviewManager reviewManager = (ReviewManager) this.second;
        // Nothing is launched if a review was already requested or if fetching the review info
        // failed; the flag is only set after the launched flow completes.
        if (!helper.getReviewRequested() && task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> launchReviewFlow = reviewManager.launchReviewFlow(helper.getActivity(), reviewInfo);
            // Once the flow has ended the review counts as requested.
            launchReviewFlow.addOnCompleteListener(t -> helper.setReviewRequested(true));
        }
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        ActivityWakeOnLan activityWakeOnLan = (ActivityWakeOnLan) this.first;
        DatiWol datiWol = (DatiWol) this.second;
        switch (menuItem.getItemId()) {
            // Ids 1 and 2 are the edit and delete items added by DispatchClickListener kind 6.
            case 1:
                activityWakeOnLan.showWolDialog(datiWol);
                return true;
            case 2:
                // Deleting asks for confirmation first; ClickAction removes the entry.
                new AlertDialog.Builder(activityWakeOnLan)
                        .setTitle(R.string.attenzione)
                        .setMessage(activityWakeOnLan.getString(R.string.domanda_cancellazione, "\"" + datiWol.nome + "\""))
                        .setPositiveButton(android.R.string.ok, new ClickAction(activityWakeOnLan, datiWol))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            default:
                // Unknown item ids return false so the click is left for other handlers.
                return false;
        }
    }

    @Override // androidx.appcompat.widget.SearchView.OnCloseListener
    public boolean onClose() {
        // Closing the search view hides the search; false lets the view clear itself.
        ((SearchController.SearchCallbacks) this.first).onVisibilityChanged(false);
        return false;
    }
}
