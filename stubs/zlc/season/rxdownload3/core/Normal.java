// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Normal (RxDownload3 is not served by any
// registry). A mission that exists but has not been started.
package zlc.season.rxdownload3.core;

public class Normal extends Status {

    public Normal(Status status) {
        super(status);
    }
}
