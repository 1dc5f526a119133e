/*
 * Completes a Grow request with a Boolean read from the response body, after ResultLogger has
 * logged the error code and returned the status code. Non-zero codes fail the task; otherwise the
 * body's JSON decides the result. The exit report is sent on every path.
 */
package com.huawei.hms.jos.games.achievement;

import builder.HtmlBuilder;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.game.util.VersionUtil;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.ScreenshotManager;

public class GrowWithResultTaskApiCall extends TaskApiCall<GameHmsClient, Boolean> {
    public GrowWithResultTaskApiCall(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    @Override // com.huawei.hms.common.internal.TaskApiCall
    public int getMinApkVersion() {
        return 30000000;
    }

    @Override
    public void doExecute(GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode, String str, ScreenshotManager<Boolean> taskCompletionSource) {
        // logResult returns the status code, so the failure branch is taken when either the status
        // code or the error code is non-zero.
        if (ResultLogger.logResult(responseErrorCode, HtmlBuilder.create("GrowWithResultTaskApiCall onResult: "), "GrowWithResultTaskApiCall") != 0 || responseErrorCode.getErrorCode() != 0) {
            taskCompletionSource.task.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        } else {
            try {
                // True only when the body's rspCode is 0; a missing rspCode defaults to -1, so {}
                // gives false rather than an error.
                taskCompletionSource.task.setResult(Boolean.valueOf(new JSONObject(str).optInt("rspCode", -1) == 0));
            } catch (JSONException unused) {
                HMSLog.i("GrowWithResultTaskApiCall", HtmlBuilder.create("GrowWithResultTaskApiCall onResult body to json error").append(responseErrorCode.getErrorCode()).toString());
                // A body that is not a JSON object fails the task with the JSONException itself,
                // not an ApiException.
                taskCompletionSource.task.setException(unused);
            }
        }
        HiAnalyticsClient.reportExit(gameHmsClient.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode(), VersionUtil.getVersion(gameHmsClient.getContext()));
    }
}
