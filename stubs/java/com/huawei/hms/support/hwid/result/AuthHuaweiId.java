// Stand-in for Huawei HMS account (com.huawei.hms.support.hwid.result): a signed-in HUAWEI ID.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
}
