package app.model;

import app.model2.Contact;

import java.util.ArrayList;

/**
 * Final references to a list of Contact items, a title and an int count. The list itself can still
 * be changed.
 */
public class ResultPage {
    public ResultPage(ArrayList<Contact> items, String title, int count) {
        this.items = items;
        this.count = count;
        this.title = title;
    }

    public final ArrayList<Contact> items;
    public final int count;
    public final String title;

}
