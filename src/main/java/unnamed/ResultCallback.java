package unnamed;

/**
 * Tells the caller of a fetch whether the server reported the location as not found.
 */
public class ResultCallback {

    private volatile boolean notFound;

    public void setNotFound(boolean notFound) {
        this.notFound = notFound;
    }

    public boolean isNotFound() {
        return notFound;
    }
}
