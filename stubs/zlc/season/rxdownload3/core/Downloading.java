// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Downloading (RxDownload3 is not served by any
// registry). A mission that is downloading; the sizes tell the progress.
package zlc.season.rxdownload3.core;

public class Downloading extends Status {

    public Downloading(Status status) {
        super(status);
    }
}
