/*
 * Wraps a single mutable text string, set at construction and replaceable later.
 */
package app.model2;

public class Label {

    private String text;

    public Label(String text)
    {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
