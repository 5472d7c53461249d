/*
 * Carries no data; subscribers react to the event type alone.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class ClearToolbarEvent {
}
