/*
 * Checks that props, player events, button and seek-bar input, action strings and host lifecycle
 * calls reach the player and the JS event list. Each check goes through the objects
 * CCNVodPlayerExample wires up. JUnit builds a new instance per test method, so each test gets a
 * fresh example. The view's player is swapped for a Mockito spy, which lets calls be verified
 * while the player's own playing state keeps working. Player events are fed with times in
 * milliseconds. Assertions read the seek bar, the shown times, the button drawables and the
 * recorded events.
 */
package org.briteno.mobilelib.videoplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.etaid.R;
import com.facebook.react.common.MapBuilder;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * What the view does for JS and the host, through the package, manager and view as RN joins them
 * in CCNVodPlayerExample, with the player watched by a spy.
 */
@RunWith(RobolectricTestRunner.class)
public class CCNVodPlayerTest {
    private final CCNVodPlayerExample rn = new CCNVodPlayerExample();
    /**
     * The spy wraps the view's own player. The instance initializer below runs after these field
     * initializers, in text order, and makes the view use the spy.
     */
    private final TXVodPlayer player = spy(rn.view.getmVodPlayer());

    {
        rn.view.setmVodPlayer(player);
    }

    private View find(int id) {
        return rn.view.findViewById(id);
    }

    /**
     * Returns the drawable resource a view's background was created from, which is how the tests
     * tell the button states apart.
     */
    private int background(int id) {
        return shadowOf(find(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void packageRegistersTheManagerAndItsSevenDirectEvents() {
        assertEquals("CCNVodPlayer", rn.manager.getName());
        Map<String, Object> expected = new HashMap<>();
        // All seven are direct events whose registration name equals the event name, so JS
        // receives each one under that same prop name.
        for (String event : new String[]{"onLoading", "onStart", "onProgress", "onEnd", "onSeek", "onFullChange", "onError"}) {
            expected.put(event, MapBuilder.of("registrationName", event));
        }
        assertEquals(expected, rn.manager.getExportedCustomDirectEventTypeConstants());
    }

    @Test
    public void hostLifecycleReachesTheViewUntilItIsDestroyed() {
        rn.host.onHostResume(rn.activity);
        verify(player).resume();
        rn.host.onHostPause();
        verify(player).pause();
        rn.host.onHostDestroy();
        verify(player).stopPlay(false);
        assertNull(rn.view.getmVodPlayer());
        // A pause after destroy must not throw, even though the view no longer holds a player.
        rn.host.onHostPause();
    }

    @Test
    public void droppingTheViewReleasesItsPlayerOnceAndLeavesTheHost() {
        rn.manager.onDropViewInstance(rn.view);
        verify(player).stopPlay(false);
        assertNull(rn.view.getmVodPlayer());
        // A second drop must not throw, and the later resume must not reach the released player.
        rn.manager.onDropViewInstance(rn.view);
        rn.host.onHostResume(rn.activity);
        verify(player, never()).resume();
    }

    @Test
    public void propsConfigureThePlayerAndToolbar() {
        rn.setProps("videoUrl", "https://example.com/a.mp4", "isMute", true, "loop", true, "autoPlay", false, "toolbarVisible", false);
        verify(player).startPlay("https://example.com/a.mp4");
        verify(player).setMute(true);
        verify(player).setLoop(true);
        verify(player).setAutoPlay(false);
        assertEquals(View.GONE, find(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, find(R.id.btnPlay).getVisibility());
    }

    @Test
    public void startPosSeeksOnTheFirstBeginEventOnly() {
        rn.setProps("startPos", 30.0);
        rn.playEvent(2004, 0, 0, 0);
        rn.playEvent(2004, 0, 0, 0);
        // The startPos prop of 30.0 becomes seek(30), issued on the first 2004 event only; the
        // second 2004 event adds no seek.
        verify(player, times(1)).seek(30);
    }

    @Test
    public void canControlFalseDisablesTheSeekBarAndHidesItsThumb() {
        rn.setProps("canControl", false);
        SeekBar seekBar = (SeekBar) find(R.id.seekbar);
        assertFalse(seekBar.isEnabled());
        assertEquals(0, seekBar.getThumb().getAlpha());
    }

    @Test
    public void playerEventsDriveTheViewAndReachJs() {
        rn.playEvent(2007, 0, 0, 0);
        assertEquals(View.VISIBLE, find(R.id.loadingView).getVisibility());
        rn.playEvent(2004, 0, 0, 0);
        assertEquals(View.GONE, find(R.id.loadingView).getVisibility());
        assertEquals(R.drawable.play_pause, background(R.id.btnPlay));
        rn.playEvent(2005, 2000, 6000, 75000);
        SeekBar seekBar = (SeekBar) find(R.id.seekbar);
        // From 75000, 2000 and 6000 ms the seek bar gets max 75, progress 2 and secondary progress
        // 6, all in whole seconds.
        assertEquals(asList(75, 2, 6), asList(seekBar.getMax(), seekBar.getProgress(), seekBar.getSecondaryProgress()));
        assertEquals("00:02 / 01:15", rn.timesShown());
        rn.playEvent(2007, 0, 0, 0);
        // An error that arrives while loading hides the loading view and turns the button back to
        // play_start.
        rn.playEvent(-2301, 0, 0, 0);
        assertEquals(R.drawable.play_start, background(R.id.btnPlay));
        assertEquals(View.GONE, find(R.id.loadingView).getVisibility());
        rn.playEvent(2006, 75000, 75000, 75000);
        verify(player).pause();
        // Each play event sends one JS event, in order. Progress is carried in seconds, and the
        // error carries its code and a message.
        assertEquals(asList("onLoading {}", "onStart {}", "onProgress {duration=75, playable=6, progress=2}",
                "onLoading {}", "onError {code=-2301, message=错误事件}", "onEnd {}"), rn.received);
    }

    @Test
    public void progressRoundsUpClampsToDurationAndShowsHoursFromAnHour() {
        // With 61200 ms played of 61900 ms, 61.2 rounds up to 62 and is clamped to the 61 s
        // duration, so both times show 01:01.
        rn.playEvent(2005, 61200, 0, 61900);
        assertEquals(61, ((SeekBar) find(R.id.seekbar)).getProgress());
        assertEquals("01:01 / 01:01", rn.timesShown());
        // 3725000 ms is 3725 s, which is one hour, two minutes and five seconds, so the hour field
        // appears as 01:02:05.
        rn.playEvent(2005, 0, 0, 3725000);
        assertEquals("00:00 / 01:02:05", rn.timesShown());
        assertEquals(asList("onProgress {duration=61, playable=0, progress=61}", "onProgress {duration=3725, playable=0, progress=0}"), rn.received);
    }

    @Test
    public void playButtonTogglesPauseAndResume() {
        // The player starts out not playing, so the first click resumes and shows play_pause, and
        // the second click pauses.
        find(R.id.btnPlay).performClick();
        verify(player).resume();
        assertEquals(R.drawable.play_pause, background(R.id.btnPlay));
        find(R.id.btnPlay).performClick();
        verify(player).pause();
        assertEquals(R.drawable.play_start, background(R.id.btnPlay));
    }

    @Test
    public void fullScreenButtonTogglesRenderModeAndTellsJs() {
        find(R.id.btnFullScreen).performClick();
        // Each click flips the render mode between 270 and 0 and sends onFullChange with the new
        // state.
        verify(player).setRenderMode(270);
        assertEquals(R.drawable.scale, background(R.id.btnFullScreen));
        find(R.id.btnFullScreen).performClick();
        verify(player).setRenderMode(0);
        assertEquals(R.drawable.full, background(R.id.btnFullScreen));
        assertEquals(asList("onFullChange {isFullScreen=true}", "onFullChange {isFullScreen=false}"), rn.received);
    }

    @Test
    public void tapOnThePlayerTogglesTheToolbarFromTheFirstTap() {
        // The toolbar starts visible, so the first tap hides it.
        rn.view.performClick();
        assertEquals(View.GONE, find(R.id.toolbar).getVisibility());
        rn.view.performClick();
        assertEquals(View.VISIBLE, find(R.id.toolbar).getVisibility());
        rn.setProps("toolbarVisible", false);
        rn.view.performClick();
        // A tap still brings the controls back after toolbarVisible false hid them, so the play
        // button is visible again.
        assertEquals(View.VISIBLE, find(R.id.btnPlay).getVisibility());
    }

    @Test
    public void dragPausesThenSeeksResumesAndReportsMillisecondsWithoutOverflow() {
        rn.setProps("videoUrl", "https://example.com/a.mp4");
        SeekBar seekBar = (SeekBar) find(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setMax(3000000);
        drag.onStartTrackingTouch(seekBar);
        verify(player).pause();
        seekBar.setProgress(2147484);
        // 2147484 s is 596 h 31 min 24 s, and the shown time follows the thumb while dragging. The
        // total stays at 00:00 because no progress event has set it.
        assertEquals("596:31:24 / 00:00", rn.timesShown());
        drag.onStopTrackingTouch(seekBar);
        InOrder order = inOrder(player);
        order.verify(player).seek(2147484);
        order.verify(player).resume();
        // 2147484 × 1000 = 2147484000, which is above Integer.MAX_VALUE of 2147483647, so the
        // reported milliseconds must be computed without int overflow.
        assertEquals(asList("onSeek {progress=2147484000}"), rn.received);
    }

    @Test
    public void actionsSeekPauseResumeToggleAndDestroy() {
        // The action seek90 pauses, seeks to 90 and resumes, in that order.
        rn.setProps("actionInfo", "seek90");
        InOrder order = inOrder(player);
        order.verify(player).pause();
        order.verify(player).seek(90);
        order.verify(player).resume();
        rn.setProps("actionInfo", "pause");
        order.verify(player).pause();
        rn.setProps("actionInfo", "resume");
        order.verify(player).resume();
        rn.setProps("actionInfo", "toggleFullScreen");
        assertEquals(asList("onFullChange {isFullScreen=true}"), rn.received);
        rn.setProps("actionInfo", "destroy");
        verify(player).stopPlay(false);
        assertNull(rn.view.getmVodPlayer());
    }

    @Test
    public void unknownOrRemovedActionsAreIgnoredAndActionsOrControlsAfterDestroyDropped() {
        rn.setProps("actionInfo", "rewind");
        rn.setProps("actionInfo", null);
        // An unknown action and a removed prop reach no player method at all.
        verifyNoInteractions(player);
        rn.setProps("actionInfo", "destroy");
        rn.setProps("actionInfo", "pause");
        find(R.id.btnPlay).performClick();
        find(R.id.btnFullScreen).performClick();
        SeekBar seekBar = (SeekBar) find(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // After destroy, neither the pause action nor the drag start reaches the spy, and no
        // control sends anything to JS.
        verify(player, never()).pause();
        assertEquals(asList(), rn.received);
    }
}
