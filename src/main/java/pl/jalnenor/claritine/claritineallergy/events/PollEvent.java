/*
 * Holds a poll id as a String, fixed once built.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class PollEvent {

    private final String pollId;

    public PollEvent(String pollId) {
        this.pollId = pollId;
    }

    public String getPollId() {
        return pollId;
    }
}
