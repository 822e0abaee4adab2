/*
 * Registers CCNVodPlayer with React Native, creates one view per component and hooks each view
 * into the host lifecycle. JavaScript props go either to the view's own setters or straight to its
 * TXVodPlayer. The seven event names exported here are the ones the view sends through sendEvent.
 * The actionInfo prop carries commands for seek, pause, resume, destroy and full screen, and both
 * that path and dropping a view release the player through onHostDestroy.
 */
package org.briteno.mobilelib.videoplayer;

import android.util.Log;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * @Description: 视频播放器manager
 */

public class CCNVodPlayerManager extends SimpleViewManager<CCNVodPlayer> {
    /**
     * getName returns this, and it is the name JavaScript uses to refer to the native component.
     */
    public static final String REACT_CLASS = "CCNVodPlayer";
    /**
     * Each name is both the event the view sends and, through
     * getExportedCustomDirectEventTypeConstants, the prop JavaScript registers a handler under.
     */
    public static final String EVENT_ONLOADING = "onLoading";
    public static final String EVENT_ONSTART = "onStart";
    public static final String EVENT_ONPROGRESS = "onProgress";
    public static final String EVENT_ONEND = "onEnd";
    public static final String EVENT_ONSEEK = "onSeek";
    public static final String EVENT_ONFULLCHANGE = "onFullChange";
    public static final String EVENT_ONERROR = "onError";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public CCNVodPlayer createViewInstance(ThemedReactContext reactContext) {
        // Each instance builds its own TXVodPlayer in the CCNVodPlayer constructor, and the
        // setters here reach it through getmVodPlayer. The host's pause, resume and destroy reach it
        // through the context.
        CCNVodPlayer view = new CCNVodPlayer(reactContext);
        reactContext.addLifecycleEventListener(view);
        return view;
    }

    @Override
    public void onDropViewInstance(CCNVodPlayer view) {
        super.onDropViewInstance(view);
        // An unmounted view releases its player as the host's destroy does, unless that already ran.
        if (view.getmVodPlayer() != null) {
            view.onHostDestroy();
        }
    }

    @ReactProp(name = "videoUrl")
    public void setVideoUrl(CCNVodPlayer view, String playUrl) {
        Log.d("aaaa", "setPlayUrl: " + playUrl);
        // Each new URL starts playback at once through startPlay; startPos, if set, is applied at
        // the next play-begin event.
        view.getmVodPlayer().startPlay(playUrl);
    }

    @ReactProp(name = "isMute", defaultBoolean = false)
    public void setMute(CCNVodPlayer view, boolean isMute) {
        view.getmVodPlayer().setMute(isMute);
    }

    @ReactProp(name = "loop", defaultBoolean = false)
    public void setLoop(CCNVodPlayer view, boolean loop) {
        view.getmVodPlayer().setLoop(loop);
    }

    @ReactProp(name = "autoPlay", defaultBoolean = true)
    public void setAutoPlay(CCNVodPlayer view, boolean autoPlay) {
        // Defaults to true, so a URL plays as soon as it loads unless JavaScript turns this off.
        view.getmVodPlayer().setAutoPlay(autoPlay);
    }

    @ReactProp(name = "toolbarVisible", defaultBoolean = true)
    public void setToolbarVisible(CCNVodPlayer view, boolean visible) {
        // Hides the play button together with the toolbar; a tap on the view can show both again.
        view.setToolbarVisible(visible);
    }

    @ReactProp(name = "canControl", defaultBoolean = true)
    public void setCanControl(CCNVodPlayer view, boolean canControl) {
        // Defaults to true; when false the view hides the thumb and disables the bar.
        view.setCanControl(canControl);
    }

    @ReactProp(name = "startPos", defaultBoolean = true)
    public void setStartPos(CCNVodPlayer view, int startPos) {
        // Handed to the view, which seeks there at the next play-begin event and then clears it.
        view.setStartPos(startPos);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : new String[]{EVENT_ONLOADING, EVENT_ONSTART, EVENT_ONPROGRESS, EVENT_ONEND, EVENT_ONSEEK, EVENT_ONFULLCHANGE, EVENT_ONERROR}) {
            // The registration name equals the event name, so JavaScript handlers use props such
            // as onProgress directly.
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @ReactProp(name = "actionInfo")
    public void setActionInfo(CCNVodPlayer view, String actionInfo) {
        // The player is null once onHostDestroy has run, including through the "destroy" action,
        // so later actions are dropped, as is the null that a removed actionInfo brings.
        if (view.getmVodPlayer() == null || actionInfo == null) {
            return;
        }
        // The target follows the word directly: "seek90" seeks to 90 seconds, the unit the seek
        // bar uses, with a pause before and a resume after. A suffix that isn't a number makes
        // Integer.valueOf throw.
        if (actionInfo.startsWith("seek")) {
            view.getmVodPlayer().pause();
            view.getmVodPlayer().seek(Integer.valueOf(actionInfo.substring(4)));
            view.getmVodPlayer().resume();
        } else if (actionInfo.equals("pause") || actionInfo.equals("resume")) {
            // Goes through the view so the play button icon follows the command.
            view.changePlayStatus(actionInfo.equals("resume"));
        } else if (actionInfo.equals("destroy")) {
            view.onHostDestroy();
        } else if (actionInfo.equals("toggleFullScreen")) {
            view.toggleFullScreen();
        }
    }
}
