package adloader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import app.ads.CacheManager;
import app.ads.HuaweiAdsManager;
import app.ads.HuaweiNativeAd;

import app.ads2.NativeAdsManager;

import collections.EmptyListSingleton;

import listener.NavigationListener;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import tasks.SuccessCallback;

/**
 * Serves several callback interfaces in one class. kind records which constructor built it and
 * decides how first, second and third are cast, so calling a method meant for another kind fails
 * on those casts.
 */
public final class AdLoadCallback implements SynchronizationGuard.CriticalSection, SQLiteEventStore.Function,
        NativeAd.OnNativeAdLoadedListener, com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener, SuccessCallback {
    /**
     * 0 is the scheduler section, 1 and 2 are event store functions, 3 is NativeAdsManager, 4 is
     * HuaweiAdsManager, and 5 is a purchase query.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public Object apply(Object lockedDb) {
        // Kind 1 gets the locked database; the default branch treats the argument as a Cursor, as
        // kind 2 expects.
        switch (this.kind) {
        case 1:
            return SQLiteEventStore.a((SQLiteEventStore) this.first, (TransportContext) this.second,
                    (EventInternal) this.third, (SQLiteDatabase) lockedDb);
        default:
            // The list is passed before the transport context here, unlike the field order.
            return SQLiteEventStore.d((SQLiteEventStore) this.first, (List) this.third,
                    (TransportContext) this.second, (Cursor) lockedDb);
        }
    }

    @Override
    public Object execute() {
        // Meaningful only for kind 0.
        return DefaultScheduler.b((DefaultScheduler) this.first, (TransportContext) this.second, (EventInternal) this.third);
    }

	@Override
	public void onSuccess(Object result) {
        List allInAppPurchaseDataList = (List) this.first;
        CacheManager cacheManager = (CacheManager) this.second;
        Function2 onQueryPurchases = (Function2) this.third;
		OwnedPurchasesResult nonConsumableResult = (OwnedPurchasesResult) result;
        // A null result or empty list adds nothing, but the accumulated list is still saved and
        // reported below.
        if (nonConsumableResult != null) {
            Collection purchaseDataList = nonConsumableResult.getInAppPurchaseDataList();
            if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                List<String> inAppPurchaseDataList = nonConsumableResult.getInAppPurchaseDataList();
                // Appends to the caller's list in place, so the caller sees the added entries too.
                allInAppPurchaseDataList.addAll(inAppPurchaseDataList);
            }
        }

        // When empty, saves the shared empty list but reports null, not an empty list, to the
        // callback.
        if (!allInAppPurchaseDataList.isEmpty()) {
            cacheManager.savePurchases(allInAppPurchaseDataList);
            onQueryPurchases.invoke(allInAppPurchaseDataList, null);
        } else {
            cacheManager.savePurchases(EmptyListSingleton.INSTANCE);
            onQueryPurchases.invoke(null, null);
        }
	}
    
    public AdLoadCallback(DefaultScheduler scheduler, TransportContext transportContext, EventInternal eventInternal) {
        this.kind = 0;
        this.first = scheduler;
        this.second = transportContext;
        this.third = eventInternal;
    }
    
    public AdLoadCallback(SQLiteEventStore sqLiteEventStore, TransportContext transportContext, EventInternal eventInternal) {
        this.kind = 1;
        this.first = sqLiteEventStore;
        this.second = transportContext;
        this.third = eventInternal;
    }
    
    /**
     * The list goes to third and the context to second, matching the casts in apply's default
     * branch.
     */
    public AdLoadCallback(SQLiteEventStore sqLiteEventStore, List list, TransportContext transportContext) {
        this.kind = 2;
        this.first = sqLiteEventStore;
        this.third = list;
        this.second = transportContext;
    }
    
    /**
     * Kind 4: onNativeAdLoaded for the Huawei ad type reads these three fields.
     */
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
    
    /**
     * Kind 3: onNativeAdLoaded for the NativeAd type reads these three fields.
     */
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
        // Dislike events on the ad are routed to the same listener through NavigationListener.
        ad.setDislikeAdListener(new NavigationListener(onAdLoadedListener));
        manager.nativeAd = new HuaweiNativeAd(ad);
        // Time and ad unit are recorded before the listener runs, so it sees the updated manager.
        manager.lastLoadTime = System.currentTimeMillis();
        manager.adId = adUnitId;
        NativeAdLoader nativeAdLoader = manager.nativeAdLoader;
        // Null when there is no loader; areEqual then treats it as not loading.
        Boolean loading = nativeAdLoader != null ? Boolean.valueOf(nativeAdLoader.isLoading()) : null;
        // Only the log line depends on loading; both paths notify the listener.
        if (Intrinsics.areEqual(loading, Boolean.TRUE)) {
            if (HuaweiAdsManager.debugEnabled) {
                Log.d("HuaweiAds", "Loading huawei native ads...");
            }
        } else if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Native huawei ad loaded");
        }

        // The listener gets the HuaweiNativeAd wrapper, not the raw ad.
        onAdLoadedListener.onNativeAdLoaded(manager.nativeAd);
	}
	
	@Override
	public void onNativeAdLoaded(NativeAd nativeAd) {
        NativeAdsManager manager = (NativeAdsManager) this.first;
        String adUnitId = (String) this.second;
        NativeAdsManager.NativeAdListener onAdLoadedListener = (NativeAdsManager.NativeAdListener) this.third;
        // Manager state is set before the listener runs, so it matches the ad delivered.
        manager.nativeAd = nativeAd;
        manager.lastLoadTime = System.currentTimeMillis();
        manager.adId = adUnitId;
        if (NativeAdsManager.debug) {
            Log.d("FirebaseAdsManager", "Native admob ad loaded");
        }

        onAdLoadedListener.onNativeAdLoaded(nativeAd);
    }
}
