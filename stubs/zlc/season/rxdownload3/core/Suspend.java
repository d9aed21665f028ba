// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Suspend (RxDownload3 is not served by any
// registry). A mission that was stopped before it finished; start() resumes it.
package zlc.season.rxdownload3.core;

public class Suspend extends Status {

    public Suspend(Status status) {
        super(status);
    }
}
