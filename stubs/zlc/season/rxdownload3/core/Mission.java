// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Mission (RxDownload3 is not served by any
// registry): what to download (url) and where to save it (savePath/saveName). Missions are told
// apart by their url.
package zlc.season.rxdownload3.core;

public class Mission {

    private final String url;
    private final String saveName;
    private final String savePath;

    public Mission(String url, String saveName, String savePath) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Mission && url.equals(((Mission) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
