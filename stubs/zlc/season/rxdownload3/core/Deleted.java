// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Deleted (RxDownload3 is not served by any
// registry). A mission that was deleted.
package zlc.season.rxdownload3.core;

public class Deleted extends Status {

    public Deleted(Status status) {
        super(status);
    }
}
