/*
 * Completes an Integer task with the ranking switch status the service returns. doExecute casts
 * the client and forwards to onResult. Success needs a_2.a to return 0 and the error code to be 0,
 * and the body is then parsed as a JSON object. Any other outcome fails the task: with an
 * ApiException for service codes, or with the JSONException itself for an unparseable body.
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

class RankingSetStatusTaskApiCall extends TaskApiCall {

    //分配uri,api,transactionId
    public RankingSetStatusTaskApiCall(String uri, String api, String transationId) {
        super(uri, api, transationId);
    }

    @Override
    public void doExecute(AnyClient anyClient, ResponseErrorCode errorCode, String response, ScreenshotManager task) {
        GameHmsClient mClient = (GameHmsClient) anyClient;
        onResult(mClient, errorCode, response, task);
    }

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<Integer> task) {
        if(!(com.huawei.hms.jos.games.achievement.a_2.a(errorCode, HtmlBuilder.newBuilder("doExecute onResult: "), "RankingSetStatusTaskApiCall") == 0 && 0 == errorCode.getErrorCode())){
            ApiException error = new ApiException(new Status(errorCode.getErrorCode(),errorCode.getErrorReason()));
            task.task.setException(error);
        }else{
            try {
                JSONObject ret = new JSONObject(response);
                // A missing or non-numeric ranking_switch_status reads as 0 instead of failing, so
                // a reported 0 cannot be told apart from an absent field.
                Integer status = ret.optInt("ranking_switch_status",0);
                task.task.setResult(status);
            } catch (JSONException e) {
                HMSLog.i("RankingSetStatusTaskApiCall",HtmlBuilder.newBuilder("onResult body to json error").append(errorCode.getErrorCode()).toString());
                task.task.setException(e);
            }
        }
    }

    @Override
    public int getMinApkVersion() {
        return 40000000;
    }
}
