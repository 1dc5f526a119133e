package it.ettoregallina.raspcontroller.huawei;

/** Build constants, written by hand for the Maven build (the huawei flavour, release type). */
public final class BuildConfig {
    public static final String FLAVOR = "huawei";
    public static final String BUILD_TYPE = "release";
}
