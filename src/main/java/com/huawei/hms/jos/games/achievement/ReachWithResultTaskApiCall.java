/*
 * Completes a Reach request with a null result when both response codes are 0, and with an
 * ApiException otherwise. The task type is Void, so the body is not read and success carries null.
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

import tasks.ScreenshotManager;

public class ReachWithResultTaskApiCall extends TaskApiCall<GameHmsClient, Void> {
    public ReachWithResultTaskApiCall(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    @Override // com.huawei.hms.common.internal.TaskApiCall
    public int getMinApkVersion() {
        return 30000000;
    }

    @Override
    public void doExecute(GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode, String str, ScreenshotManager<Void> taskCompletionSource) {
        // ResultLogger appends the error code to the prefix, logs it under this class's tag and
        // returns the status code, so success needs both codes to be 0.
        if (ResultLogger.logResult(responseErrorCode, HtmlBuilder.create("AchievementsTaskApiCall onResult "), "ReachWithResultTaskApiCall") == 0 && responseErrorCode.getErrorCode() == 0) {
            HMSLog.i("ReachWithResultTaskApiCall", HtmlBuilder.create("ReachWithResultTaskApiCall onResult rspCode").append(responseErrorCode.getErrorCode()).toString());
            taskCompletionSource.task.setResult(null);
        } else {
            // The failing Status carries only the error code and reason, not the status code.
            taskCompletionSource.task.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        }
        // Reports the exit after the task is completed on either branch.
        HiAnalyticsClient.reportExit(gameHmsClient.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode(), VersionUtil.getVersion(gameHmsClient.getContext()));
    }
}
