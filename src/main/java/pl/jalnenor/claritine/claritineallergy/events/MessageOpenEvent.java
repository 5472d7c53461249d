/*
 * Holds a screen id as a String, fixed once built; receivers get no other data.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class MessageOpenEvent {

    private final String screenId;

    public MessageOpenEvent(String screenId) {
        this.screenId = screenId;
    }

    public String getScreenId() {
        return screenId;
    }
}
