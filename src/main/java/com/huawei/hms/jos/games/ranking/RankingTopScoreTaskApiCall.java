/*
 * Completes a RankingScores task from a service response. doExecute casts the client and forwards
 * to onResult, which accepts the call when a_2.a returns 0 and the error code is 0, then hands the
 * body to RankingScoreParser. Code failures become an ApiException with the service's code and
 * reason. Unlike the player-centered call, this one sends no analytics exit report.
 */
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.jos.games.RankingsClient;
import com.huawei.hms.support.api.client.Status;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

final class RankingTopScoreTaskApiCall extends TaskApiCall {

    public RankingTopScoreTaskApiCall(String uri, String api, String transationId) {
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

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<RankingsClient.RankingScores> task) {
        if(!(com.huawei.hms.jos.games.achievement.a_2.a(errorCode, HtmlBuilder.newBuilder("doExecute onResult: "), "RankingTopScoreTaskApiCall") == 0 && 0 == errorCode.getErrorCode())){
            ApiException error = new ApiException(new Status(errorCode.getErrorCode(),errorCode.getErrorReason()));
            task.task.setException(error);
        }else{
            RankingsClient.RankingScores scores = RankingScoreParser.parseRankingScores(response);
            // The parser returns null for an empty body or one that is not a JSON object. That
            // null fails the task as code 7215 with the service's reason, and the return keeps
            // setResult from also running.
            if (scores == null) {
                Status status = new Status(7215, errorCode.getErrorReason());
                ApiException e = new ApiException(status);
                task.task.setException(e);
                return;
            }
            task.task.setResult(scores);
        }
    }
}
