// Stand-in for the Cauly ad SDK's CaulyNativeAdHelper: remembers which rows of a list hold which
// ad view. Not the library.
package com.fsn.cauly;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CaulyNativeAdHelper {

    private static final CaulyNativeAdHelper INSTANCE = new CaulyNativeAdHelper();

    private final Map<ViewGroup, Map<Integer, CaulyNativeAdView>> ads = new WeakHashMap<>();

    public static CaulyNativeAdHelper getInstance() {
        return INSTANCE;
    }

    private Map<Integer, CaulyNativeAdView> rows(ViewGroup list) {
        Map<Integer, CaulyNativeAdView> rows = ads.get(list);
        if (rows == null) ads.put(list, rows = new HashMap<>());
        return rows;
    }

    public void add(Context context, ViewGroup list, int position, CaulyNativeAdView adView) {
        rows(list).put(position, adView);
    }

    public boolean isAdPosition(ViewGroup list, int position) {
        return rows(list).containsKey(position);
    }

    public View getView(ViewGroup list, int position, View convertView) {
        View ad = rows(list).get(position);
        return ad != null ? ad : convertView;
    }

    public void removeAll(ViewGroup list) {
        ads.remove(list);
    }
}
