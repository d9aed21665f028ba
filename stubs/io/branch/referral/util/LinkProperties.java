// Stand-in for io.branch.referral.util.LinkProperties (Branch SDK, not served here).
package io.branch.referral.util;

public class LinkProperties {

    private String feature;
    private String campaign;
    private String stage;

    public LinkProperties() {
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkProperties setStage(String stage) {
        this.stage = stage;
        return this;
    }

    public String getFeature() {
        return feature;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getStage() {
        return stage;
    }
}
