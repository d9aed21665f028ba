// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Waiting (RxDownload3 is not served by any
// registry). A mission that was started and waits for a download slot.
package zlc.season.rxdownload3.core;

public class Waiting extends Status {

    public Waiting(Status status) {
        super(status);
    }
}
