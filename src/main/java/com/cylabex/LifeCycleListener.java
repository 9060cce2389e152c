/*
 * Declares two callbacks, for streamer pause and streamer destroy; implementations must be
 * Serializable.
 */
package com.cylabex;

import java.io.Serializable;

public interface LifeCycleListener extends Serializable {
    void onStreamerPause();

    void onStreamerDestroy();
}
