package com.huawei.hms.jos.games.achievement;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.support.log.HMSLog;

public final class ResultLogger {

    // Logs the prefix followed by the error code and returns the status code
    public static int logResult(ResponseErrorCode code, StringBuilder builder, String tag) {
        // The caller's builder is changed in place, so each call site passes a fresh one.
        builder.append(code.getErrorCode());
        HMSLog.i(tag, builder.toString());
        return code.getStatusCode();
    }
}
