/*
 * Completes the task for a Grow request from the response codes alone; the response body is not
 * read.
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

/**
 * Completes with no value. On success this method logs and completes the task with a null result.
 */
public class GrowTaskApiCall extends TaskApiCall<GameHmsClient, Void> {
    public GrowTaskApiCall(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    @Override
    public void doExecute(GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode, String str, ScreenshotManager<Void> taskCompletionSource) {
        // Checks the codes directly rather than through ResultLogger. A non-zero status or error
        // code fails the task with the error code and reason, so a status-only failure such as
        // status 1 with error 0 gives an ApiException carrying 0.
        if (responseErrorCode.getStatusCode() != 0 || responseErrorCode.getErrorCode() != 0) {
            taskCompletionSource.task.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
        } else {
            HMSLog.i("GrowTaskApiCall", HtmlBuilder.create("GrowTaskApiCall onResult rspCode").append(responseErrorCode.getStatusCode()).toString());
            taskCompletionSource.task.setResult(null);
        }
        // Runs on both branches after the task is already completed, so the exit report carries
        // the raw status and error codes either way.
        HiAnalyticsClient.reportExit(gameHmsClient.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode(), VersionUtil.getVersion(gameHmsClient.getContext()));
    }

    @Override // com.huawei.hms.common.internal.TaskApiCall
    public int getMinApkVersion() {
        // Same minimum version value as the other achievement calls.
        return 30000000;
    }
}
