package app.model;

import app.model2.Moment;

public class ProfileArgs {
    /**
     * The viewing argument is stored in the profile field.
     */
    public ProfileArgs(Moment viewing) {
        this.profile = viewing;
    }

    public Moment profile;
}
