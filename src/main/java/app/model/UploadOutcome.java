package app.model;

import com.parse.ParseFile;

/**
 * Describes an upload result with status COMPLETED or FAILED. One constructor sets the file, tag
 * and progress, and the other sets only the status and message.
 */
public class UploadOutcome {

    public enum UploadStatus {
        COMPLETED, FAILED
    }

    public UploadStatus status;
    public ParseFile file;
    public String tag;
    public String message;

    /**
     * Stays 0 when the object is built with the status-and-message constructor.
     */
    public int progress = 0;

    public UploadOutcome(UploadStatus status, ParseFile file, String tag, int progress) {
        this.file = file;
        this.status = status;
        this.progress = progress;
        this.tag = tag;
    }

    public UploadOutcome(UploadStatus status, String message) {
        this.status = status;
        this.message = message;
    }
}
