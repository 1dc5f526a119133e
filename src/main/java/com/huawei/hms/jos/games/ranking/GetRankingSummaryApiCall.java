/*
 * Turns a service response into a single Ranking for a waiting task. doExecute casts the client
 * and forwards to onResult, which logs the error code and sends the analytics exit report. It then
 * completes the task once: with Ranking.fromJson of the body when both the status and error codes
 * are zero, otherwise with an ApiException built from the error code and reason.
 */
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

final class GetRankingSummaryApiCall extends TaskApiCall {

    public GetRankingSummaryApiCall(String uri, String api, String transationId) {
        super(uri, api, transationId);
    }


    @Override
    public int getMinApkVersion() {
        return 40000000;
    }


    @Override
    public void doExecute(AnyClient anyClient, ResponseErrorCode errorCode, String response, ScreenshotManager task) {
        GameHmsClient mClient = (GameHmsClient) anyClient;
        onResult(mClient, errorCode, response, task);
    }

    //结果返回
    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<Ranking> task) {
        HMSLog.i("GetRankingSummaryApiCall", HtmlBuilder.newBuilder("doExecute onResult ").append(errorCode.getErrorCode()).toString());
        HiAnalyticsClient.reportExit(mClient.getContext(), getUri(), getTransactionId(), errorCode.getStatusCode(), errorCode.getErrorCode(), com.huawei.hms.support.api.game.c.e_2.b(mClient.getContext()));
        if (errorCode.getStatusCode() == 0 && 0 == errorCode.getErrorCode()) {
            Ranking resTradingRecords = Ranking.fromJson(response);
            // Returning here keeps the failure path below from completing the same task a second
            // time.
            task.task.setResult(resTradingRecords);
            return;
        }
        // Reached when either code is nonzero; the service's own error code and reason go into the
        // Status unchanged.
        Status status = new Status(errorCode.getErrorCode(), errorCode.getErrorReason());
        ApiException apiException = new ApiException(status);
        task.task.setException(apiException);
    }
}
