/*
 * Holds one shared constant for comment save states; the private constructor stops instantiation.
 */
package com.galletor.traverous.activities;

/**
 * Constants shared by the comment screens.
 */
final class CommentStatus {
    /**
     * A comment's version once its save succeeded (0 while sending, 2 when the save failed).
     */
    static final int SAVED = 1;

    private CommentStatus() {
    }
}
