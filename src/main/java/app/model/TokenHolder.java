package app.model;

/**
 * Mutable holder for a single public String token.
 */
public class TokenHolder {
    public TokenHolder(String token) {
        this.token = token;
    }

    public String token;
}
