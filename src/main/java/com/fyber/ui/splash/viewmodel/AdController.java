/*
 * Holds the ad view models for one network and rebuilds them from placement lists delivered by
 * message. messageCallback reads a pair of network name and placement metadata and skips pairs for
 * other networks. It wraps each placement as a BannerViewModel or FullscreenViewModel sharing
 * adManager. The list is stored as primaryAds for message code 4, or as secondaryAds for any other
 * code, before observers are notified. Both lists start as empty immutable lists and are replaced
 * as a whole.
 */
package com.fyber.ui.splash.viewmodel;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.adapters.status.TestSuiteAdapter;
import com.fyber.adapters.status.TestSuiteAdapter.PlacementMetadata;
import com.fyber.fairbid.internal.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class AdController extends Observable {

    public static final Map<String, AdController> instances = new HashMap<>();
    public List<AdViewModel> primaryAds = Collections.emptyList();
    public List<AdViewModel> secondaryAds = Collections.emptyList();
    public TestModeController testModeController;

    public TestSuiteAdapter adManager;
    public String networkName;

    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //noinspection unchecked
            Pair<String, List<PlacementMetadata>> pair = (Pair<String, List<PlacementMetadata>>) msg.obj;
            // Messages for other networks are ignored, since the same message may reach
            // several controllers.
            if (!pair.first.equals(networkName)) {
                return false;
            }

            List<PlacementMetadata> metadataList = pair.second;
            // Every placement that is not a banner becomes a FullscreenViewModel. For example, a
            // list of one banner and two other placements yields one BannerViewModel followed by
            // two FullscreenViewModels, in the same order.
            List<AdViewModel> ads = new ArrayList<>(metadataList.size());
            for (PlacementMetadata metadata : metadataList) {
                if (metadata.adType == Constants.AdType.BANNER) {
                    ads.add(new BannerViewModel(metadata, adManager));
                } else {
                    ads.add(new FullscreenViewModel(metadata, adManager));
                }
            }

            if (msg.what == 4) {
                primaryAds = ads;
            } else {
                secondaryAds = ads;
            }

            setChanged();
            notifyObservers();
            return false;
        }
    };

}
