/*
 * Completes a MakeSteps request with a Boolean taken from the response body once both response
 * codes are 0; otherwise the task fails with the error code and reason. The exit report follows on
 * every path.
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

public class MakeStepsWithResultTaskApiCall extends TaskApiCall<GameHmsClient, Boolean> {
    public MakeStepsWithResultTaskApiCall(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    @Override // com.huawei.hms.common.internal.TaskApiCall
    public int getMinApkVersion() {
        return 30000000;
    }

    @Override
    public void doExecute(GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode, String str, ScreenshotManager<Boolean> taskCompletionSource) {
        // ResultLogger logs the error code and returns the status code, which is tested here
        // alongside the error code.
        if (ResultLogger.logResult(responseErrorCode, HtmlBuilder.create("AchievementsTaskApiCall onResult "), "MakeStepsWithResultTaskApiCall") != 0 || responseErrorCode.getErrorCode() != 0) {
            taskCompletionSource.task.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        } else {
            try {
                // For example, {"rspCode":0} gives true, {"rspCode":5} gives false, and a body
                // without rspCode falls back to -1 and gives false.
                taskCompletionSource.task.setResult(Boolean.valueOf(new JSONObject(str).optInt("rspCode", -1) == 0));
            } catch (JSONException unused) {
                HMSLog.i("MakeStepsWithResultTaskApiCall", HtmlBuilder.create("MakeStepsWithResultTaskApiCall onResult to json error").append(responseErrorCode.getErrorCode()).toString());
                // Unparsable text fails the task with the raw JSONException; the log line shows
                // the error code, not the body.
                taskCompletionSource.task.setException(unused);
            }
        }
        HiAnalyticsClient.reportExit(gameHmsClient.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode(), VersionUtil.getVersion(gameHmsClient.getContext()));
    }
}
