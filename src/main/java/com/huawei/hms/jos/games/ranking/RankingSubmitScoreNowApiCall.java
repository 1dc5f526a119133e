/*
 * Turns the response to a score submission into a ScoreSubmissionInfo for the waiting task.
 * doExecute casts the client and forwards to onResult, which accepts the call only when a_2.a
 * returns 0 and the error code is 0. A failure becomes an ApiException from the error code and
 * reason.
 */
package com.huawei.hms.jos.games.ranking;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

class RankingSubmitScoreNowApiCall extends TaskApiCall {

    public RankingSubmitScoreNowApiCall(String uri, String api, String transationId) {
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

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<ScoreSubmissionInfo> task) {
        if(!(com.huawei.hms.jos.games.achievement.a_2.a(errorCode, HtmlBuilder.newBuilder("doExecute onResult: "), "RankingSubmitScoreNowApiCall") == 0 && 0 == errorCode.getErrorCode())){
            ApiException error = new ApiException(new Status(errorCode.getErrorCode(),errorCode.getErrorReason()));
            task.task.setException(error);
        }else{
            try {
                JSONObject rsp = new JSONObject(response);
                // The constructor receives the already parsed object. A body that is not a JSON
                // object, or any JSONException raised while building the info, fails the task with
                // that exception instead of an ApiException.
                ScoreSubmissionInfo info = new ScoreSubmissionInfo(rsp);
                task.task.setResult(info);
            } catch (JSONException e) {
                HMSLog.i("RankingSubmitScoreNowApiCall",HtmlBuilder.newBuilder("onResult body to json error").append(errorCode.getErrorCode()).toString());
                task.task.setException(e);
            }
        }
    }
}
