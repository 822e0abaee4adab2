// Stand-in for the Tencent player SDK's configuration, which no registry here serves: its setters do nothing.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    public void setCacheFolderPath(String path) {
    }

    public void setMaxCacheItems(int maxItems) {
    }
}
