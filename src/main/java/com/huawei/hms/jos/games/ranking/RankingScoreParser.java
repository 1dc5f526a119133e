/*
 * Parses a response body into RankingScores for the score-fetching calls, which treat a null
 * return as failure code 7215. The body must be a JSON object. Its leaderboard field goes to
 * Ranking.fromJson, and each entry of its scores array becomes a RankingScore.
 */
package com.huawei.hms.jos.games.ranking;

import android.text.TextUtils;

import com.huawei.hms.jos.games.RankingsClient;
import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RankingScoreParser {

    public static RankingsClient.RankingScores parseRankingScores(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            JSONObject rspRankingDataJsonObj = new JSONObject(resp);

            Ranking ranking = Ranking.fromJson(rspRankingDataJsonObj.optString("leaderboard"));
            //解析BDRankingScore列表数据
            JSONArray rareRankingScoresJsonArray = rspRankingDataJsonObj.optJSONArray("scores");
            ArrayList<RankingScore> rankingScores = new ArrayList<>();
            for (int i = 0; rareRankingScoresJsonArray != null && i < rareRankingScoresJsonArray.length(); ++i) {
                RankingScore rankingScore = new RankingScore(rareRankingScoresJsonArray.getString(i));
                rankingScores.add(rankingScore);
            }

            //拼接结果
            RankingsClient.RankingScores scores = new RankingsClient.RankingScores(ranking, rankingScores);
            return scores;
        } catch (JSONException e) {
            HMSLog.e("RankingScoreParser", "parseRankingScoresData from json meet exception");
            return null;
        }
    }
}
