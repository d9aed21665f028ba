package app.model;

import com.parse.ParseFile;

public class UploadOutcome {

    public enum UploadStatus {
        COMPLETED, FAILED
    }

    public UploadStatus status;
    public ParseFile file;
    public String tag;
    public String message;

    public int progress = 0;

    /**
     * Success form; message stays null.
     */
    public UploadOutcome(UploadStatus s, ParseFile f, String tag, int progress) {
        file = f;
        status = s;
        this.progress = progress;
        this.tag = tag;
    }

    /**
     * Failure form; file and tag stay null and progress keeps its default 0.
     */
    public UploadOutcome(UploadStatus s, String m) {
        status = s;
        message = m;
    }
}
