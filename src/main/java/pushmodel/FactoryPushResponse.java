package pushmodel;

/**
 * Outcome of handing the synced items to the dispatcher; the path is the sync id saved as the
 * new push id.
 */
public class FactoryPushResponse extends PushResponse {

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public String getSyncId() {
        return path;
    }
}
