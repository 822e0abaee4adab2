/*
 * Drives the player view as React Native would, without a JS runtime. The manager comes from the
 * package, and the view is created with a themed context whose event emitter records each event
 * into a list. Props go through React Native's property updater, and player events arrive as
 * Bundles passed straight to the view's listener method. The single test takes one clip from props
 * to host teardown. After each step it prints the played and total times the view shows and the
 * events JS would receive, then clears that list. CCNVodPlayerTest builds one of these per test
 * and reuses its fields and helpers.
 */
package org.briteno.mobilelib.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.etaid.R;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The start: React Native's JS runtime and bridge cannot run here, so this plays RN's part over an
 * Activity and prints what JS receives. Its JS side is a stand-in RCTEventEmitter that records each
 * event. Run it with: mvn -q test -Dtest=CCNVodPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class CCNVodPlayerExample {
    /**
     * Robolectric creates the Activity and runs it through setup, so the host context and the view
     * get a live Activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ReactApplicationContext host = new ReactApplicationContext(activity);
    /** Each event that JS receives, as its name and its map. */
    final List<String> received = new ArrayList<>();
    final CCNVodPlayerManager manager = (CCNVodPlayerManager) new CCNVodPlayerPackage().createViewManagers(host).get(0);
    /**
     * Only getJSModule is overridden. Whatever module the view asks for, it gets the recorder, and
     * the cast throws if the view asks for an interface other than RCTEventEmitter.
     */
    final CCNVodPlayer view = manager.createViewInstance(new ThemedReactContext(host, activity) {
        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            return jsInterface.cast(new RCTEventEmitter() {
                @Override
                public void receiveEvent(int targetTag, String eventName, WritableMap event) {
                    // Copying into a TreeMap sorts the keys, so a map prints the same way on every
                    // run, for example {duration=75, playable=6, progress=2}. This lets tests
                    // compare events as text.
                    received.add(eventName + " " + new TreeMap<>(event.toHashMap()));
                }

                @Override
                public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
                }
            });
        }
    });

    /** Sets props as RN does, from alternating names and values. */
    void setProps(Object... keysAndValues) {
        ViewManagerPropertyUpdater.updateProps(manager, view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    /** Delivers a player event as the SDK would, with its times in milliseconds. */
    void playEvent(int event, int progressMs, int playableMs, int durationMs) {
        Bundle param = new Bundle();
        param.putInt("EVT_PLAY_PROGRESS_MS", progressMs);
        param.putInt("EVT_PLAYABLE_DURATION_MS", playableMs);
        param.putInt("EVT_PLAY_DURATION_MS", durationMs);
        // Passes whatever player the view holds at that moment, so a spy the test installed is the
        // one the view sees.
        view.onPlayEvent(view.getmVodPlayer(), event, param);
    }

    String timesShown() {
        return ((TextView) view.findViewById(R.id.playedTimeTV)).getText() + " / "
                + ((TextView) view.findViewById(R.id.totalTimeTV)).getText();
    }

    private void show(String step) {
        System.out.println(step + " (shows " + timesShown() + ")");
        received.forEach(event -> System.out.println("  JS receives " + event));
        // Clearing the list makes each printout show only the events sent since the previous step.
        received.clear();
    }

    @Test
    public void playsAShortClip() {
        view.setId(11);
        host.onHostResume(activity);
        setProps("videoUrl", "https://example.com/clip.mp4", "startPos", 2.0, "loop", false);
        show("props set");
        playEvent(2007, 0, 0, 0);
        playEvent(2004, 0, 0, 0);
        playEvent(2005, 2000, 6000, 75000);
        show("loading, begin, progress");
        // The two clicks toggle the play state twice: the first resumes and the second pauses, as
        // the play-button test shows.
        view.findViewById(R.id.btnPlay).performClick();
        view.findViewById(R.id.btnPlay).performClick();
        view.findViewById(R.id.btnFullScreen).performClick();
        view.performClick();
        show("play button twice, full screen, tap on the player");
        playEvent(2005, 75000, 75000, 75000);
        playEvent(2006, 75000, 75000, 75000);
        show("progress, end");
        host.onHostPause();
        host.onHostResume(activity);
        // Destroy releases the player, so the final line prints true.
        host.onHostDestroy();
        show("host paused, resumed, destroyed: player released " + (view.getmVodPlayer() == null));
    }
}
