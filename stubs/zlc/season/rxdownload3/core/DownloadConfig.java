// Stand-in for RxDownload3's zlc.season.rxdownload3.core.DownloadConfig (RxDownload3 is not served
// by any registry): the global settings, made with a Builder and applied with init(). This
// stand-in uses autoStart and maxMission; it downloads each mission over one connection, keeps no
// database, shows no notification and runs no service, so the other settings are accepted and dropped.
package zlc.season.rxdownload3.core;

import android.content.Context;

public final class DownloadConfig {

    public static final DownloadConfig INSTANCE = new DownloadConfig();

    private volatile Builder builder;

    private DownloadConfig() {
    }

    /** Applies the builder's settings to missions started from now on. */
    public void init(Builder builder) {
        this.builder = builder;
    }

    /** @return whether create() starts missions at once. */
    public boolean getAutoStart() {
        Builder b = builder;
        return b != null && b.autoStart;
    }

    /** @return how many missions download at the same time. */
    public int getMaxMission() {
        Builder b = builder;
        return b != null && b.maxMission > 0 ? b.maxMission : 3;
    }

    public static final class Builder {

        public static final Companion Companion = new Companion();

        boolean autoStart = false;
        int maxMission = 3;

        private Builder() {
        }

        public Builder enableAutoStart(boolean enable) {
            this.autoStart = enable;
            return this;
        }

        public Builder enableDb(boolean enable) {
            return this;
        }

        public Builder enableNotification(boolean enable) {
            return this;
        }

        public Builder enableService(boolean enable) {
            return this;
        }

        public Builder useHeadMethod(boolean use) {
            return this;
        }

        public Builder setMaxRange(int max) {
            return this;
        }

        public Builder setRangeDownloadSize(long size) {
            return this;
        }

        public Builder setMaxMission(int max) {
            this.maxMission = max;
            return this;
        }

        public static final class Companion {

            private Companion() {
            }

            public Builder create(Context context) {
                // The context is dropped in this stub, while RxDownload3 keeps it for its
                // database, notifications and service.
                return new Builder();
            }
        }
    }
}
