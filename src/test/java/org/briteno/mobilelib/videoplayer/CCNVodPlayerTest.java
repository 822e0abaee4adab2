package org.briteno.mobilelib.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.facebook.react.common.MapBuilder;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The jobs of ../shared/JOBS.md, through the package, manager and view as RN joins them in
 * CCNVodPlayerExample, with the player watched by a spy.
 */
@RunWith(RobolectricTestRunner.class)
public class CCNVodPlayerTest {
    private final CCNVodPlayerExample rn = new CCNVodPlayerExample();
    private final TXVodPlayer player = spy(rn.view.getmVodPlayer());

    {
        rn.view.setmVodPlayer(player);
    }

    @Test
    public void packageRegistersTheManagerAndItsSevenDirectEvents() {
        assertEquals("CCNVodPlayer", rn.manager.getName());
        Map<String, Object> expected = new HashMap<>();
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
        rn.host.onHostPause();
    }
}
