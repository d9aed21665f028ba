package com.galletor.traverous.activities;

/**
 * Constants shared by the comment screens.
 */
final class Json {
    /**
     * A comment's version once its save succeeded (0 while sending, 2 when the save failed).
     */
    static final int COMMENT_STATUS_SAVED = 1;

    private Json() {
    }
}
