/*
 * Holds a message id as a String, fixed once built; receivers get no other data.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class MessageEvent {

    private final String messageId;

    public MessageEvent(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
