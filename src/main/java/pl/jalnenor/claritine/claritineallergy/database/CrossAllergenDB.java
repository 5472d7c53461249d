/*
 * Maps the CrossAllergens table through ActiveAndroid; each row is tied to its allergen only by
 * the plain allergenId value.
 */
package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A cross allergen (by name) of the allergen with allergenId. */
@Table(name = "CrossAllergens")
public class CrossAllergenDB extends Model {
    @Column(name = "allergenId")
    private int allergenId;

    @Column(name = "name")
    private String name;

    public CrossAllergenDB() {
    }

    /**
     * Builds the row in memory; it reaches the table only once save() is called.
     */
    public CrossAllergenDB(int allergenId, String name) {
        this.allergenId = allergenId;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
