/*
 * Carries the added allergen's id, fixed at construction; receivers look up everything else
 * themselves.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class AllergenAddedEvent {

    private final int allergenId;

    public AllergenAddedEvent(int allergenId) {
        this.allergenId = allergenId;
    }

    public int getAllergenId() {
        return allergenId;
    }
}
