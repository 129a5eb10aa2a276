/*
 * A read-only record of one offered app: a name and description in each of two languages, a
 * download URL and an icon. The caller picks between the cam* and camVi* pairs; nothing here
 * chooses by locale.
 */
package vn.ralnetra.apps.media.objects;

/**
 * An app offered by the ad service, with English and Vietnamese texts.
 */
public class Campaign {
    private String camAppName;
    private String camAppDescription;
    private String camViAppName;
    private String camViAppDescription;
    private String camAppDownloadUrl;
    private String appIcon;

    public String getCamAppName() {
        return camAppName;
    }

    public String getCamAppDescription() {
        return camAppDescription;
    }

    public String getCamViAppName() {
        return camViAppName;
    }

    public String getCamViAppDescription() {
        return camViAppDescription;
    }

    public String getCamAppDownloadUrl() {
        return camAppDownloadUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
