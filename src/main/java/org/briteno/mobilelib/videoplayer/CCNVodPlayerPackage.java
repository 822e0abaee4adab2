/*
 * Gives React Native one view manager, a new CCNVodPlayerManager, and an empty list of native
 * modules, so JS can reach the player only as a view.
 */
package org.briteno.mobilelib.videoplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands CCNVodPlayerManager to React Native; there are no native modules.
 */
public class CCNVodPlayerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager is built on each call. The example reads it back as element zero, so it
        // must stay first in the list.
        return Collections.<ViewManager>singletonList(new CCNVodPlayerManager());
    }
}
