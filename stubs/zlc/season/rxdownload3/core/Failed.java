// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Failed (RxDownload3 is not served by any
// registry): a mission whose download failed; start() retries it from where it stopped.
package zlc.season.rxdownload3.core;

public class Failed extends Status {

    private final Throwable throwable;

    public Failed(Status status, Throwable throwable) {
        super(status);
        this.throwable = throwable;
    }

    /** @return the cause of the failure. */
    public Throwable getThrowable() {
        return throwable;
    }
}
