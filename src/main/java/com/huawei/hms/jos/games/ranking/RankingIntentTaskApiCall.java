/*
 * Delivers an Intent carried with the service response to a waiting task. It calls
 * openGameAssistant when the call fails with code 7205 or returns no Intent. doExecute casts the
 * client and forwards to onResult, which takes the success branch only when a_2.a returns 0 and
 * the error code is 0. The analytics exit report is sent last, after the task has been completed
 * either way.
 */
package com.huawei.hms.jos.games.ranking;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

class RankingIntentTaskApiCall extends TaskApiCall {

    public RankingIntentTaskApiCall(String uri, String api, String transationId) {
        super(uri, api, transationId);
    }

    @Override
    public void doExecute(AnyClient anyClient, ResponseErrorCode errorCode, String response, ScreenshotManager task) {
        GameHmsClient mClient = (GameHmsClient) anyClient;
        onResult(mClient, errorCode, response, task);
    }

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<Intent> task) {
        if (!(com.huawei.hms.jos.games.achievement.a_2.a(errorCode, HtmlBuilder.newBuilder("doExecute onResult: "), "RankingIntentTaskApiCall") == 0 && 0 == errorCode.getErrorCode())) {
            // openGameAssistant runs before the exception is set, so it starts even though the
            // caller then sees a failure.
            if (7205 == errorCode.getErrorCode()) {
                openGameAssistant();
            }
            ApiException error = new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason()));
            task.task.setException(error);
        } else {
            // On success the Intent comes from the parcelable attached to the error code object;
            // the response string is not read here.
            Parcelable parcelable = errorCode.getParcelable();
            if (!(parcelable instanceof Intent)) {
                // A missing or non-Intent parcelable is reported as code 7205 with the service's
                // reason. That is the same code that triggers openGameAssistant on the failure
                // branch.
                Status status = new Status(7205, errorCode.getErrorReason());
                openGameAssistant();
                ApiException exception = new ApiException(status);
                task.task.setException(exception);
            } else {
                Intent intent = (Intent) parcelable;
                task.task.setResult(intent);
            }
        }

        HiAnalyticsClient.reportExit(mClient.getContext(), getUri(), getTransactionId(), errorCode.getStatusCode(), errorCode.getErrorCode(), com.huawei.hms.support.api.game.c.e_2.b(mClient.getContext()));
    }

    private void openGameAssistant() {
        // b_2.a().b() supplies the activity. It is passed with the package name and 1003000000 to
        // a_2.a().a, and AssistantCallback keeps it for later use.
        Activity activity = com.huawei.hms.jos.games.a.b_2.a().b();
        com.huawei.hms.jos.games.a.a_2.a().a(activity, "com.huawei.gameassistant", 1003000000, new AssistantCallback(activity));
    }

    @Override
    public int getMinApkVersion() {
        return 40000000;
    }

    /**
     * Holds the activity so that both callbacks, with or without a version code, can forward it to
     * e_2.a().
     */
    public static class AssistantCallback implements com.huawei.hms.jos.games.a.a_2.a_3 {
        private final Activity activity;

        public AssistantCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void a(int versionCode) {
            com.huawei.hms.jos.games.a.e_2.a().a(activity, versionCode);
        }

        @Override
        public void a() {
            com.huawei.hms.jos.games.a.e_2.a().a(activity);
        }
    }
}
