/*
 * Wraps a TXVodPlayer in a React Native view. The constructor inflates the layout, builds the
 * player and binds it to the video view. After that, player events drive the loading spinner, play
 * button, seek bar and time labels, and are also passed to JavaScript through sendEvent under the
 * manager's event names. User input goes the other way: taps on the buttons or the view toggle
 * play, full screen or the toolbar, and seek-bar drags pause, seek and resume the player. The
 * host's pause, resume and destroy callbacks reach the player through LifecycleEventListener, and
 * onHostDestroy sets mVodPlayer to null, which the toggles and seek handlers check first.
 */
package org.briteno.mobilelib.videoplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.etaid.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * The view is its own listener for player events, clicks, seek-bar changes and host lifecycle, so
 * every callback works on the same fields.
 */
public class CCNVodPlayer extends RelativeLayout implements ITXVodPlayListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, LifecycleEventListener {
    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mVideoView;
    private LinearLayout mToolbar;
    private Button mPlayBtn;
    private Button mFullBtn;
    private SeekBar mSeekBar;
    private TextView mPlayedTv;
    private TextView mTotalTv;

    /**
     * Flipped only by toggleFullScreen, where it picks the render mode, the button icon and the
     * value sent to JavaScript.
     */
    private boolean isFullScreen = false;
    private ImageView mLoadingView;
    /**
     * Set from the toolbar's visibility when the view itself is tapped; true means the toolbar was
     * showing and is now being hidden.
     */
    private boolean isHidden = false;
    /**
     * Position in seconds, the unit the seek bar passes to seek, applied at the first play-begin
     * event and then reset to 0 so later begin events don't seek again.
     */
    private int startPos = 0;
    /**
     * Kept as a field so initPlayer can apply the default through setCanControl once the seek bar
     * has been looked up.
     */
    private boolean canControl = true;

    /**
     * Only this constructor builds the layout and player; the manager calls it with the React
     * context, which sendEvent later casts to ReactContext.
     */
    public CCNVodPlayer(Context context) {
        super(context);
        initPlayer(context);
    }

    public CCNVodPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Has effect only if set before the play-begin event, because that event reads the value and
     * clears it.
     */
    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public TXVodPlayer getmVodPlayer() {
        return mVodPlayer;
    }

    public void setmVodPlayer(TXVodPlayer mVodPlayer) {
        this.mVodPlayer = mVodPlayer;
    }

    public TXCloudVideoView getmVideoView() {
        return mVideoView;
    }

    public void setmVideoView(TXCloudVideoView mVideoView) {
        this.mVideoView = mVideoView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Order matters: views are looked up before listeners are attached, the player needs
     * mVideoView as its render target, and setCanControl runs last because it reads mSeekBar.
     */
    private void initPlayer(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_vod_play, this);
        mVideoView = findViewById(R.id.vod_video_view);
        mToolbar = findViewById(R.id.toolbar);
        mPlayBtn = findViewById(R.id.btnPlay);
        mFullBtn = findViewById(R.id.btnFullScreen);
        mSeekBar = findViewById(R.id.seekbar);
        mPlayedTv = findViewById(R.id.playedTimeTV);
        mTotalTv = findViewById(R.id.totalTimeTV);
        mLoadingView = findViewById(R.id.loadingView);
        // The view listens for its own clicks, so taps outside the two buttons reach the toolbar
        // branch of onClick.
        setOnClickListener(this);
        mFullBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);

        mVodPlayer = new TXVodPlayer(context);
        TXVodPlayConfig config = new TXVodPlayConfig();
        // The cache sits in a txcache folder under external storage and holds at most 10 items.
        config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        config.setMaxCacheItems(10);
        mVodPlayer.setConfig(config);

        // Registered before any startPlay call, which comes later from the manager's videoUrl
        // prop, so the first events reach onPlayEvent.
        mVodPlayer.setVodListener(this);
        mVodPlayer.setPlayerView(mVideoView);

        setCanControl(canControl);
    }

    public void setCanControl(boolean canControl) {
        this.canControl = canControl;
        // Null only when the view was built without initPlayer; then the flag is stored and
        // nothing else changes.
        if (mSeekBar != null) {
            if (!canControl) {
                // mutate gives this bar its own thumb drawable, so the alpha change doesn't spread
                // to other views sharing the same drawable.
                mSeekBar.getThumb().mutate().setAlpha(0);
                mSeekBar.setEnabled(false);
                mSeekBar.setThumbOffset(10000);
            } else {
                // Undoes the disabled case, with the thumb offset that SeekBar gives a thumb.
                mSeekBar.getThumb().mutate().setAlpha(255);
                mSeekBar.setEnabled(true);
                mSeekBar.setThumbOffset(mSeekBar.getThumb().getIntrinsicWidth() / 2);
                mSeekBar.setOnSeekBarChangeListener(this);
            }
        }

    }

    /**
     * Expects the loading view's drawable to be an AnimationDrawable; the cast throws for any
     * other drawable.
     */
    public void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getDrawable()).start();
        }
    }

    public void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
            ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        }
    }

    /**
     * Shows the pause icon while playing and the start icon otherwise.
     */
    private void setPlayBtnStatus(boolean isPlaying) {
        mPlayBtn.setBackgroundResource(isPlaying ? R.drawable.play_pause : R.drawable.play_start);
    }

    /**
     * The play button is hidden along with the toolbar because it is a separate view.
     */
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mPlayBtn.setVisibility(View.GONE);
            mToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // 2007: loading, 2004: play begin, 2005: progress, 2006: end, negative: error
        if (event == 2007) {
            startLoadingAnimation();
            sendEvent(CCNVodPlayerManager.EVENT_ONLOADING);
        } else if (event == 2004) {
            stopLoadingAnimation();
            mPlayBtn.setBackgroundResource(R.drawable.play_pause);
            sendEvent(CCNVodPlayerManager.EVENT_ONSTART);
            // Seeking here rather than before playback makes sure the player has begun before the
            // jump.
            if (startPos > 0) {
                mVodPlayer.seek(startPos);
                startPos = 0;
            }
        } else if (event == 2005) {
            int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
            // Rounds milliseconds up to whole seconds: 12001 gives 13 and 12000 gives 12. Because
            // the duration is rounded down, 59500 ms of a 59800 ms clip gives 60 against 59, which
            // is why the clamp below exists.
            progress = progress / 1000 + (progress % 1000 > 0 ? 1 : 0);
            int duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000;
            if (progress > duration) {
                progress = duration;
            }

            // Rounded down like the duration, so the buffered mark never passes the max set on the
            // bar.
            int playable = param.getInt("EVT_PLAYABLE_DURATION_MS") / 1000;

            // The max is reset on every progress event so the bar follows the duration the player
            // reports. setProgress also triggers onProgressChanged when the listener is attached,
            // which rewrites the played label.
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(progress);
            mSeekBar.setSecondaryProgress(playable);

            mPlayedTv.setText(getTimeStr(progress));
            mTotalTv.setText(getTimeStr(duration));

            // Sent to JavaScript as strings in whole seconds, unlike onSeek, which reports
            // milliseconds.
            Map<String, String> extra = new HashMap<>();
            extra.put("progress", progress + "");
            extra.put("playable", playable + "");
            extra.put("duration", duration + "");
            sendEvent(CCNVodPlayerManager.EVENT_ONPROGRESS, extra);
        } else if (event == 2006) {
            sendEvent(CCNVodPlayerManager.EVENT_ONEND);
            // Pauses at the end and then sets the button from the player's actual state instead of
            // assuming it stopped.
            mVodPlayer.pause();
            setPlayBtnStatus(mVodPlayer.isPlaying());
        } else if (event < 0) {
            Map<String, String> extMap = new HashMap<>();
            // The negative event code is passed through as a string, with a fixed message.
            extMap.put("code", event + "");
            extMap.put("message", "错误事件");
            sendEvent(CCNVodPlayerManager.EVENT_ONERROR, extMap);
            setPlayBtnStatus(mVodPlayer.isPlaying());
            stopLoadingAnimation();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    /**
     * Copies the string pairs into a WritableMap and emits them as a direct event aimed at this
     * view's id. The name must be one the manager exports, and getContext must be a ReactContext,
     * as it is when the manager creates the view.
     */
    private void sendEvent(String eventName, Map<String, String> extMap) {
        WritableMap map = Arguments.createMap();
        if (extMap != null && extMap.size() > 0) {
            for (Map.Entry<String, String> entry : extMap.entrySet()) {
                map.putString(entry.getKey(), entry.getValue());
            }
        }
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, map);
    }

    private void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * The button follows the requested state, not the player's, so it shows pause right after
     * resume even before frames arrive.
     */
    public void changePlayStatus(boolean resume) {
        if (resume) {
            mVodPlayer.resume();
        } else {
            mVodPlayer.pause();
        }
        setPlayBtnStatus(resume);
    }

    public void togglePlayStatus() {
        if (mVodPlayer == null) {
            return;
        }
        // Reads the live player state, so a tap flips whatever is actually happening rather than
        // the icon shown.
        changePlayStatus(!mVodPlayer.isPlaying());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnFullScreen) {
            toggleFullScreen();
        } else if (id == R.id.btnPlay) {
            togglePlayStatus();
        } else {
            // Any click whose id matches neither button lands here, so tapping the view shows or
            // hides the controls.
            isHidden = mToolbar.getVisibility() == View.VISIBLE;
            setToolbarVisible(!isHidden);
        }
    }

    public void toggleFullScreen() {
        if (mVodPlayer == null) {
            return;
        }
        // JavaScript is told the new state before the render mode and icon change.
        isFullScreen = !isFullScreen;
        Map<String, String> extra = new HashMap<>();
        extra.put("isFullScreen", isFullScreen ? "true" : "false");
        sendEvent(CCNVodPlayerManager.EVENT_ONFULLCHANGE, extra);
        if (isFullScreen) {
            mVodPlayer.setRenderMode(270);
            mFullBtn.setBackgroundResource(R.drawable.scale);
        } else {
            mVodPlayer.setRenderMode(0);
            mFullBtn.setBackgroundResource(R.drawable.full);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mVodPlayer == null) {
            return;
        }
        // Pauses while the thumb is dragged so playback doesn't move the bar under the finger;
        // onStopTrackingTouch resumes it.
        if (mVodPlayer.isPlaying()) {
            mVodPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mVodPlayer == null) {
            return;
        }
        // Progress is in seconds, matching the max set from the duration in onPlayEvent.
        int progress = seekBar.getProgress();
        mVodPlayer.seek(progress);
        // Resumes even if playback was paused before the drag began.
        mVodPlayer.resume();
        Map<String, String> extra = new HashMap<>();
        // The seek bar counts seconds but JS gets milliseconds, so a drop at 75 reports "75000".
        extra.put("progress", (progress * 1000L) + "");
        sendEvent(CCNVodPlayerManager.EVENT_ONSEEK, extra);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both drags and setProgress calls, so the played label follows the thumb while
        // dragging.
        mPlayedTv.setText(getTimeStr(progress));
        invalidate();
    }

    /**
     * Formats whole seconds: 75 gives 01:15 and 3725 gives 01:02:05, since the hours part appears
     * only when it is above zero.
     */
    private String getTimeStr(int total) {
        int seconds = total % 60;
        int minutes = (total / 60) % 60;
        int hours = total / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onHostResume() {
        // Resumes whenever the host comes back, whether or not playback was running before it
        // paused.
        mVodPlayer.resume();
    }

    @Override
    public void onHostPause() {
        mVodPlayer.pause();
    }

    /**
     * After this the player reference is null, and setActionInfo in the manager, onDropViewInstance
     * and the view's own buttons and seek bar check for that before acting.
     */
    @Override
    public void onHostDestroy() {
        ((ReactContext) getContext()).removeLifecycleEventListener(this);
        // The listener is removed before the player is cleared, so no later host pause or resume
        // calls reach the cleared field.
        mVodPlayer.stopPlay(false);
        mVodPlayer = null;
        // The video view is released and dropped with the player, so both are gone together.
        if (getmVideoView() != null) {
            getmVideoView().onDestroy();
        }
        setmVideoView(null);
    }
}
