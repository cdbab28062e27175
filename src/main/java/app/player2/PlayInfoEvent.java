/*
 * Pairs a parsed API reply with the video it concerns, and posts the pair through EventBusUtils.
 */
package app.player2;

import permission.EventBusUtils;

public class PlayInfoEvent {
    public ApiResult result;
    public VideoItem item;

    public PlayInfoEvent(ApiResult result, VideoItem item) {
        this.result = result;
        this.item = item;
    }

    public static void post(ApiResult result, VideoItem item) {
        EventBusUtils.post(new PlayInfoEvent(result, item));
    }
}
