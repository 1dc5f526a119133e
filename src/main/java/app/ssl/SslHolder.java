/*
 * Holds a single static volatile field, so writes are visible across threads.
 */
package app.ssl;

import com.huawei.secure.android.common.ssl.d_2;

public class SslHolder {
    public static volatile d_2 trustManager;
}
