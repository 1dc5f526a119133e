/*
 * Handles the buttons of the about dialog, with the action fixed by the type code given at
 * construction and the pressed button index ignored. Type 0 opens the FAQ activity from the
 * fragment. Any other type opens a contact intent to the support address, titled with the
 * localized contact string and given a header built from the app name and the fragment's pro flag.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.util.ContactIntent;
import it.Bratatix.raspcontroller.activity.ActivityFaq;
import it.Bratatix.raspcontroller.activity.FragmentAbout;
import it.ettoregallina.raspcontroller.huawei.R;
import kotlin.jvm.internal.Intrinsics;

public final class AboutDialogListener implements DialogInterface.OnClickListener {

    public final int type;

    public final FragmentAbout fragment;

    public AboutDialogListener(FragmentAbout fragmentAbout, int type) {
        this.type = type;
        this.fragment = fragmentAbout;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                FragmentAbout fragmentAbout = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAbout, "this$0");
                // getContext returns null when the fragment is not attached, whereas the other
                // branch uses requireContext, which throws in that case.
                Context context = fragmentAbout.getContext();
                fragmentAbout.startActivity(new Intent(context, (Class<?>) ActivityFaq.class));
                return;
            default:
                FragmentAbout fragmentAbout2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAbout2, "this$0");
                // requireContext throws IllegalStateException if the fragment is detached, so this
                // branch needs an attached fragment.
                Context requiredContext = fragmentAbout2.requireContext();
                Intrinsics.checkNotNullExpressionValue(requiredContext, "requireContext()");
                String string = requiredContext.getString(R.string.contatta);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(resIdIntentTitle)");
                ContactIntent contactIntent = new ContactIntent(requiredContext, "support@contact.example", string);
                // The header takes the app name resource and whether the fragment reports the pro
                // version, so the two editions send different headers.
                contactIntent.setHeader(R.string.app_name, fragmentAbout2.isPro());
                contactIntent.start();
                return;
        }
    }
}
