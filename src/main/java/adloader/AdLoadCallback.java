/*
 * Serves three unrelated asynchronous results from one object, chosen by the constructor used: an
 * AdMob native ad load, a Huawei native ad load, or a Huawei in-app purchase query. Each
 * constructor records a kind and stores its three collaborators in the untyped fields first,
 * second and third. Each callback method casts those fields back to the types its own constructor
 * stored, so calling it on an instance built by another constructor throws a ClassCastException.
 * The ad callbacks update the manager before notifying the listener, while the purchase callback
 * caches the merged purchase list and then reports it.
 */
package adloader;

import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import app.ads.CacheManager;
import app.ads.HuaweiAdsManager;
import app.ads.HuaweiNativeAd;

import app.ads2.NativeAdsManager;

import listener.NavigationListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class AdLoadCallback implements NativeAd.OnNativeAdLoadedListener,
        com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener, OnSuccessListener<Object> {
    /**
     * 3 is NativeAdsManager, 4 is HuaweiAdsManager, and 5 is a purchase query.
     */
    public final int kind;
    /**
     * Holds the ad manager for kinds 3 and 4, or the caller's purchase list for kind 5; second and
     * third follow the matching constructor's argument order.
     */
    public final Object first;
    public final Object second;
    public final Object third;

	@Override
	public void onSuccess(Object result) {
        // The caller's list is appended to in place, so any entries it already held are kept and
        // are saved together with the new ones.
        List allInAppPurchaseDataList = (List) this.first;
        CacheManager cacheManager = (CacheManager) this.second;
        Function2 onQueryPurchases = (Function2) this.third;
		OwnedPurchasesResult nonConsumableResult = (OwnedPurchasesResult) result;
        // A null result or an empty or null purchase list adds nothing, and the caller's list
        // alone then decides what is saved.
        if (nonConsumableResult != null) {
            Collection purchaseDataList = nonConsumableResult.getInAppPurchaseDataList();
            if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                List<String> inAppPurchaseDataList = nonConsumableResult.getInAppPurchaseDataList();
                allInAppPurchaseDataList.addAll(inAppPurchaseDataList);
            }
        }

        // An empty total still calls savePurchases, with an empty list, and the callback then
        // receives null rather than an empty list.
        if (!allInAppPurchaseDataList.isEmpty()) {
            cacheManager.savePurchases(allInAppPurchaseDataList);
            onQueryPurchases.invoke(allInAppPurchaseDataList, null);
        } else {
            cacheManager.savePurchases(Collections.emptyList());
            onQueryPurchases.invoke(null, null);
        }
	}
    
    public AdLoadCallback(HuaweiAdsManager adLoadStuff, String adUnitId, HuaweiAdsManager.NativeAdListener onAdLoadedListener) {
        this.kind = 4;
        this.first = adLoadStuff;
        this.second = adUnitId;
        this.third = onAdLoadedListener;
    }
    
    public AdLoadCallback(List allInAppPurchaseDataList, CacheManager cacheManager, Function2 onQueryPurchases) {
        this.kind = 5;
        this.first = allInAppPurchaseDataList;
        this.second = cacheManager;
        this.third = onQueryPurchases;
    }
    
    public AdLoadCallback(NativeAdsManager adLoadStuff, String adUnitId, NativeAdsManager.NativeAdListener onAdLoadedListener) {
        this.kind = 3;
        this.first = adLoadStuff;
        this.second = adUnitId;
        this.third = onAdLoadedListener;
    }
    
	@Override
	public void onNativeAdLoaded(com.huawei.hms.ads.nativead.NativeAd ad) {
		HuaweiAdsManager manager = (HuaweiAdsManager) this.first;
        String adUnitId = (String) this.second;
        HuaweiAdsManager.NativeAdListener onAdLoadedListener = (HuaweiAdsManager.NativeAdListener) this.third;
        // The dislike listener is attached to the raw ad before it is wrapped and handed out.
        ad.setDislikeAdListener(new NavigationListener(onAdLoadedListener));
        // The manager gets the wrapped ad, this load's time and its ad unit before the listener
        // runs, so the listener sees an already updated manager.
        manager.nativeAd = new HuaweiNativeAd(ad);
        manager.lastLoadTime = System.currentTimeMillis();
        manager.adId = adUnitId;
        NativeAdLoader nativeAdLoader = manager.nativeAdLoader;
        // isLoading is read only when a loader exists. A null loader gives null, which is not
        // equal to TRUE, so it takes the "loaded" log branch.
        Boolean loading = nativeAdLoader != null ? Boolean.valueOf(nativeAdLoader.isLoading()) : null;
        if (Intrinsics.areEqual(loading, Boolean.TRUE)) {
            if (HuaweiAdsManager.debugEnabled) {
                Log.d("HuaweiAds", "Loading huawei native ads...");
            }
        } else if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Native huawei ad loaded");
        }

        onAdLoadedListener.onNativeAdLoaded(manager.nativeAd);
	}
	
	@Override
	public void onNativeAdLoaded(NativeAd nativeAd) {
        NativeAdsManager manager = (NativeAdsManager) this.first;
        String adUnitId = (String) this.second;
        NativeAdsManager.NativeAdListener onAdLoadedListener = (NativeAdsManager.NativeAdListener) this.third;
        // Same bookkeeping as the Huawei path, except that the AdMob ad is stored as is, without a
        // wrapper.
        manager.nativeAd = nativeAd;
        manager.lastLoadTime = System.currentTimeMillis();
        manager.adId = adUnitId;
        if (NativeAdsManager.debug) {
            Log.d("FirebaseAdsManager", "Native admob ad loaded");
        }

        onAdLoadedListener.onNativeAdLoaded(nativeAd);
    }
}
