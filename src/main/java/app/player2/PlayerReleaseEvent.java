/*
 * Field-less event; ExoVideoPlayer.start() posts it after a long pause.
 */
package app.player2;

import permission.EventBusUtils;

public class PlayerReleaseEvent {

    public static void post() {
        EventBusUtils.post(new PlayerReleaseEvent());
    }
}
