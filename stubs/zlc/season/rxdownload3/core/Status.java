// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Status (RxDownload3 is not served by any
// registry): the state of a download mission, with its progress in bytes.
package zlc.season.rxdownload3.core;

public class Status {

    private long downloadSize;
    private long totalSize;

    public Status() {
        this(0L, 0L);
    }

    public Status(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** A status with the progress of the given one. */
    public Status(Status status) {
        this(status.downloadSize, status.totalSize);
    }

    /** @return the bytes downloaded so far. */
    public long getDownloadSize() {
        return downloadSize;
    }

    /** @return the size of the file in bytes, or 0 while unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + downloadSize + "/" + totalSize + ")";
    }
}
