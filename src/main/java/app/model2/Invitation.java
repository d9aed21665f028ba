/*
 * Holds one invitation between a sender and a recipient, with its message, note and reply texts,
 * an attempt count and accept/decline state. That state is three separate values: a Status enum,
 * plus accepted and declined flags that their own setters change independently.
 */
package app.model2;

public class Invitation {
    private String sender;
    private String recipient;
    private String message;
    private String note;
    private String reply;

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    private Status status = Status.DEFAULT;
    /**
     * accepted and declined are separate flags; setting one does not clear the other, so both can
     * read true at once.
     */
    private boolean accepted = false;
    private boolean declined = false;
    /**
     * attempts starts at 0 and changes only through setAttempts; nothing in this class increments
     * it.
     */
    private int attempts;
    public enum Status {DEFAULT, ACCEPTED};

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Status getStatus() {
        return status;
    }

    public String getNote() {
        return note;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isDeclined() {
        return declined;
    }

    public void setRecipient(String recipient)
    {
        this.recipient = recipient;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }
}
