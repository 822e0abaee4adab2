// Stand-in for the Tencent VOD player, a renderer that is not rebuilt: it plays nothing and keeps only
// the playing state that isPlaying reports; the other calls do nothing.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private boolean autoPlay = true;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void startPlay(String url) {
        playing = autoPlay;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    public void stopPlay(boolean clearLastFrame) {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seek(int seconds) {
    }

    public void setMute(boolean mute) {
    }

    public void setLoop(boolean loop) {
    }

    public void setRenderMode(int mode) {
    }
}
