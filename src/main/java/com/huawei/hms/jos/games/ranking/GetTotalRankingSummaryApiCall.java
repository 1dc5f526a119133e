/*
 * Completes a task with the list of ranking summaries returned by the service. doExecute casts the
 * client and forwards to onResult, which logs and sends the analytics exit report. On zero status
 * and error codes it parses the body with parseRankingSummaries; any nonzero code fails the task
 * with an ApiException from the error code and reason. The parser expects a JSON array, reads each
 * element as a string and hands it to Ranking.fromJson.
 */
package com.huawei.hms.jos.games.ranking;

import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import util.HtmlBuilder;
import tasks.ScreenshotManager;

final class GetTotalRankingSummaryApiCall extends TaskApiCall {

    public GetTotalRankingSummaryApiCall(String uri, String api, String transationId) {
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

    public void onResult(GameHmsClient mClient, ResponseErrorCode errorCode, String response, ScreenshotManager<List<Ranking>> task) {
        HMSLog.i("GetTotalRankingSummaryApiCall", HtmlBuilder.newBuilder("doExecute onResult ").append(errorCode.getErrorCode()).toString());
        HiAnalyticsClient.reportExit(mClient.getContext(), getUri(), getTransactionId(), errorCode.getStatusCode(), errorCode.getErrorCode(), com.huawei.hms.support.api.game.c.e_2.b(mClient.getContext()));
        if (errorCode.getStatusCode() == 0 && 0 == errorCode.getErrorCode()) {
            // parse ranking info
            List<Ranking> ranking = parseRankingSummaries(response);
            task.task.setResult(ranking);
            return;
        } else {
            Status status = new Status(errorCode.getErrorCode(), errorCode.getErrorReason());
            ApiException apiException = new ApiException(status);
            task.task.setException(apiException);
        }
    }

    /**
     * parse all rankings' data from a json array string
     * */
    private List<Ranking> parseRankingSummaries(String resp) {
        // Empty or null input returns null without touching the JSON parser.
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            JSONArray rspBDRankingJsonArray = new JSONArray(resp);
            // An empty array also returns null rather than an empty list, so callers cannot tell
            // an empty result from a missing body.
            if (rspBDRankingJsonArray.length() > 0) {
                // parse json objects
                ArrayList<Ranking> rankings = new ArrayList<>();
                for (int i = 0; i < rspBDRankingJsonArray.length(); ++i) {
                    // getString turns each element into text, so a nested object is serialised
                    // back to a string and parsed again by Ranking.fromJson. A JSONException on
                    // any element ends in the catch and drops the whole list.
                    Ranking ranking = Ranking.fromJson(rspBDRankingJsonArray.getString(i));
                    rankings.add(ranking);
                }
                return rankings;
            } else {
                return null;
            }
        } catch (JSONException e) {
            HMSLog.e("GetTotalRankingSummaryApiCall", "parseRankingData from json meet exception");
            return null;
        }
    }
}
