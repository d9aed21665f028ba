// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Succeed (RxDownload3 is not served by any
// registry). A mission whose file is complete at its save path.
package zlc.season.rxdownload3.core;

public class Succeed extends Status {

    public Succeed(Status status) {
        super(status);
    }
}
