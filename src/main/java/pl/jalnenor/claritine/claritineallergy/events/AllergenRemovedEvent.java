/*
 * Carries the removed allergen's id, fixed at construction; receivers look up everything else
 * themselves.
 */
package pl.jalnenor.claritine.claritineallergy.events;

public class AllergenRemovedEvent {

    private final int allergenId;

    public AllergenRemovedEvent(int allergenId) {
        this.allergenId = allergenId;
    }

    public int getAllergenId() {
        return allergenId;
    }
}
