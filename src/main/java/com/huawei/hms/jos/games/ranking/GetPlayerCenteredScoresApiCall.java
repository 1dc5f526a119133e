/*
 * Completes a ranking-scores task from a service response. doExecute narrows the generic client to
 * GameHmsClient and hands off to onResult. onResult logs the error code and sends the analytics
 * exit report before it decides the outcome. A zero status code and a zero error code lead to
 * RankingScoreParser, whose RankingScores becomes the task result. Any other code pair, or a parse
 * that yields null, fails the task with an ApiException.
 */
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.jos.games.RankingsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

class GetPlayerCenteredScoresApiCall extends TaskApiCall {

    public GetPlayerCenteredScoresApiCall(String uri, String api, String transationId) {
        super(uri, api, transationId);
    }

    @Override
    public int getMinApkVersion() {
        return 40000000;
    }

    @Override
    public void doExecute(AnyClient anyClient, ResponseErrorCode errorCode, String response, ScreenshotManager task) {
        // The cast throws ClassCastException if the framework passes any other AnyClient type.
        GameHmsClient mClient = (GameHmsClient) anyClient;
        onResult(mClient, errorCode, response, task);
    }

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<RankingsClient.RankingScores> task) {
        HMSLog.i("GetPlayerCenteredScoresApiCall", HtmlBuilder.newBuilder("doExecute onResult ").append(errorCode.getErrorCode()).toString());
        // The exit report is sent before the outcome is decided, so it goes out with both codes
        // for success and failure alike.
        HiAnalyticsClient.reportExit(mClient.getContext(), getUri(), getTransactionId(), errorCode.getStatusCode(), errorCode.getErrorCode(), com.huawei.hms.support.api.game.c.e_2.b(mClient.getContext()));
        if (errorCode.getStatusCode() == 0 && 0 == errorCode.getErrorCode()){
            RankingsClient.RankingScores scores = RankingScoreParser.parseRankingScores(response);
            if (scores == null) {
                // The parser returns null for an empty body or malformed JSON, and that failure is
                // reported under code 7215 with the service's error reason. The early return keeps
                // setResult from also running.
                Status status = new Status(7215, errorCode.getErrorReason());
                ApiException apiException = new ApiException(status);
                task.task.setException(apiException);
                return;
            }
            task.task.setResult(scores);
        } else {
            Status status = new Status(errorCode.getErrorCode(), errorCode.getErrorReason());
            ApiException apiException = new ApiException(status);
            task.task.setException(apiException);
        }
    }
}
