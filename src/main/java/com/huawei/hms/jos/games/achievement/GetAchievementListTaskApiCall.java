/*
 * Turns the achievement-list response into a task result of Achievement objects, each tied to the
 * current player when one can be loaded. doExecute first checks the response codes through
 * ResultLogger. If the check fails, it completes the task with those codes at once; otherwise it
 * asks PlayersClientImpl for the current player and finishes inside whichever listener fires. Both
 * listener paths parse the response text with parseAchievements and then call reportExit, so the
 * analytics exit report always follows the task being completed.
 */
package com.huawei.hms.jos.games.achievement;

import builder.HtmlBuilder;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.jos.games.GameHmsClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.game.util.VersionUtil;
import com.huawei.hms.support.hianalytics.HiAnalyticsClient;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tasks.FailureListener;
import tasks.FormatUtils;
import tasks.ScreenshotManager;

public class GetAchievementListTaskApiCall extends TaskApiCall<GameHmsClient, List<Achievement>> {
    /**
     * Kept, together with context, only to build the PlayersClientImpl that looks up the current
     * player.
     */
    private AuthHuaweiId authHuaweiId;

    private Context context;

    public GetAchievementListTaskApiCall(String str, String str2, Context context, AuthHuaweiId authHuaweiId, String str3) {
        super(str, str2, str3);
        this.authHuaweiId = authHuaweiId;
        this.context = context;
    }

    /**
     * Static forwarder to the private parseAchievements, used by the anonymous listeners in
     * doExecute with this call as the first argument.
     */
    public static List parseAchievementsOf(GetAchievementListTaskApiCall getAchievementListTaskApiCall, String str, Player player) {
        return getAchievementListTaskApiCall.parseAchievements(str, player);
    }

    /**
     * Static forwarder to the private reportExit, called from the same listeners after the task is
     * completed.
     */
    public static void reportExitOf(GetAchievementListTaskApiCall getAchievementListTaskApiCall, GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode) {
        getAchievementListTaskApiCall.reportExit(gameHmsClient, responseErrorCode);
    }

    @Override
    public void doExecute(final GameHmsClient gameHmsClient, final ResponseErrorCode responseErrorCode, final String str, final ScreenshotManager<List<Achievement>> taskCompletionSource) {
        // ResultLogger logs the error code under the given prefix and returns the status code, so
        // this branch runs only when both the status code and the error code are 0.
        if (ResultLogger.logResult(responseErrorCode, HtmlBuilder.create("AchievementsTaskApiCall onResult "), "AchievementsTaskApiCall") == 0 && responseErrorCode.getErrorCode() == 0) {
            // The list is still parsed without a player when the current player cannot be loaded
            new PlayersClientImpl(this.context, this.authHuaweiId).getCurrentPlayer().addOnSuccessListener(new FormatUtils<Player>() {
                @Override
                public void onSuccess(Player player) {
                    List achievements = GetAchievementListTaskApiCall.parseAchievementsOf(GetAchievementListTaskApiCall.this, str, player);
                    // A null list, from an empty body, an empty array or text that is not a JSON
                    // array, fails the task with status 7201 and the response's error reason.
                    if (achievements != null) {
                        taskCompletionSource.task.setResult(achievements);
                    } else {
                        taskCompletionSource.task.setException(new ApiException(new Status(7201, responseErrorCode.getErrorReason())));
                    }

                    GetAchievementListTaskApiCall.reportExitOf(GetAchievementListTaskApiCall.this, gameHmsClient, responseErrorCode);
                }
            }).addOnFailureListener(new FailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    List achievements = GetAchievementListTaskApiCall.parseAchievementsOf(GetAchievementListTaskApiCall.this, str, null);
                    if (achievements != null) {
                        taskCompletionSource.task.setResult(achievements);
                    } else {
                        taskCompletionSource.task.setException(new ApiException(new Status(7201, responseErrorCode.getErrorReason())));
                    }

                    GetAchievementListTaskApiCall.reportExitOf(GetAchievementListTaskApiCall.this, gameHmsClient, responseErrorCode);
                }
            });
        } else {
            // Non-zero codes are passed straight into the failing status; no player lookup or
            // parsing happens on this path.
            taskCompletionSource.task.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
            reportExit(gameHmsClient, responseErrorCode);
        }
    }

    private void reportExit(GameHmsClient gameHmsClient, ResponseErrorCode responseErrorCode) {
        HiAnalyticsClient.reportExit(gameHmsClient.getContext(), getUri(), getTransactionId(), responseErrorCode.getStatusCode(), responseErrorCode.getErrorCode(), VersionUtil.getVersion(gameHmsClient.getContext()));
    }

    /**
     * Returns null rather than an empty list for an empty string, for [] and for text that is not
     * a JSON array; for example, a two-element array such as ["a","b"] gives two Achievement
     * objects built from a and b, each sharing the given player, which is null on the failure
     * path.
     */
    private List<Achievement> parseAchievements(String str, Player player) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            if (jSONArray.length() <= 0) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(new Achievement(jSONArray.getString(i), player));
            }
            return arrayList;
        } catch (JSONException unused) {
            HMSLog.e("AchievementsTaskApiCall", "parseAchievementData from json meet excveption");
            return null;
        }
    }

    @Override
    public int getMinApkVersion() {
        // Same minimum version value as the other achievement calls in this package.
        return 30000000;
    }
}
