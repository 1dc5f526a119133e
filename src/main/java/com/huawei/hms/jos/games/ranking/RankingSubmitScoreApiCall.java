/*
 * Completes a Void task for a score submission. Success depends only on both codes in
 * ResponseErrorCode being zero, and the response body is never read. doExecute casts the client to
 * GameHmsClient and forwards to onResult, which logs the error code before deciding.
 */
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

class RankingSubmitScoreApiCall extends TaskApiCall {

    public RankingSubmitScoreApiCall(String uri, String api, String transationId) {
        super(uri, api, transationId);
    }

    @Override
    public void doExecute(AnyClient anyClient, ResponseErrorCode errorCode, String response, ScreenshotManager task) {
        GameHmsClient mClient = (GameHmsClient) anyClient;
        onResult(mClient, errorCode, response, task);
    }

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String rsp, ScreenshotManager<Void> task) {
        HMSLog.i("RankingSubmitScoreApiCall", HtmlBuilder.newBuilder("doExecute onResult ").append(errorCode.getErrorCode()).toString());

        // The codes are checked directly, without a_2.a, and no analytics exit report is sent. The
        // success path logs and completes the task with a null result.
        if (errorCode.getErrorCode() == 0 && errorCode.getStatusCode() == 0) {
            HMSLog.i("RankingSubmitScoreApiCall", HtmlBuilder.newBuilder("onResult rspCode").append(errorCode.getErrorCode()).toString());
            task.task.setResult(null);
        }else{
            // Any nonzero status or error code fails the task. The Status carries only the error
            // code, so a failure with a nonzero status code and a zero error code surfaces as an
            // ApiException with code 0.
            ApiException error = new ApiException(new Status(errorCode.getErrorCode(),errorCode.getErrorReason()));
            task.task.setException(error);
        }
    }

    @Override
    public int getMinApkVersion() {
        return 40000000;
    }
}
