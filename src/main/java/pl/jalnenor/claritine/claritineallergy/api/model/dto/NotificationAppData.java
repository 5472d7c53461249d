/*
 * Mutable request body that Gson serializes for the notification API, with each field written
 * under the JSON key named in its annotation. The object is filled through its setters. A field
 * that was never set stays null, and by default Gson leaves null fields out of its output.
 */
package pl.jalnenor.claritine.claritineallergy.api.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Device registration body for the notification API: push token, device type, region, run-log
 * dates, profiles and app version.
 */
public class NotificationAppData {

    @SerializedName("notificationKeyToken")
    @Expose
    private String notificationKeyToken;

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    @SerializedName("region")
    @Expose
    private NotificationRegion region;

    /**
     * Kept as plain strings; nothing here checks their format, so they are sent exactly as the
     * caller supplies them.
     */
    @SerializedName("runLog")
    @Expose
    private List<String> runLog;

    @SerializedName("profiles")
    @Expose
    private List<NotificationProfile> profiles;

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    public String getNotificationKeyToken() {
        return notificationKeyToken;
    }

    public void setNotificationKeyToken(String notificationKeyToken) {
        this.notificationKeyToken = notificationKeyToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public NotificationRegion getRegion() {
        return region;
    }

    public void setRegion(NotificationRegion region) {
        this.region = region;
    }

    public List<String> getRunLog() {
        return runLog;
    }

    /**
     * Keeps the caller's list itself, so changes to that list after this call also change what
     * gets serialized.
     */
    public void setRunLog(List<String> runLog) {
        this.runLog = runLog;
    }

    public List<NotificationProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<NotificationProfile> profiles) {
        this.profiles = profiles;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
