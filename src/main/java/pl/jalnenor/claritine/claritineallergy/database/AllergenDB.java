/*
 * Maps the Allergens table through ActiveAndroid; SeedData fills it from the shipped data file,
 * and other tables point at its rows by allergenId rather than by the Model row id.
 */
package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An allergen. The level, the chart colour and the checked and "present in calendar" flags are
 * only set on the objects in memory by the screens that show them.
 */
@Table(name = "Allergens")
public class AllergenDB extends Model {
    /**
     * The app's own allergen key, the one matched by UserAllergenDB, CrossAllergenDB,
     * CalendarItemDB and the registration body; it is separate from the Model row id.
     */
    @Column(name = "allergenId")
    private int allergenId;

    @Column(name = "name")
    private String name;

    private int allergyLevel;
    private int chartColor;
    private boolean checked;
    private boolean presentInCalendar;

    public AllergenDB() {
    }

    /**
     * Builds an unsaved allergen from a user's choice, copying id, name and level; the chart
     * colour and both flags keep their defaults.
     */
    public AllergenDB(UserAllergenDB userAllergen) {
        this.allergenId = userAllergen.getAllergenId();
        this.name = userAllergen.getAllergenName();
        this.allergyLevel = userAllergen.getAllergyLevel();
    }

    public int getAllergenId() {
        return allergenId;
    }

    public String getName() {
        return name;
    }

    public int getAllergyLevel() {
        return allergyLevel;
    }

    public void setAllergyLevel(int allergyLevel) {
        this.allergyLevel = allergyLevel;
    }

    public int getChartColor() {
        return chartColor;
    }

    public void setChartColor(int chartColor) {
        this.chartColor = chartColor;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPresentInCalendar() {
        return presentInCalendar;
    }

    public void setPresentInCalendar(boolean presentInCalendar) {
        this.presentInCalendar = presentInCalendar;
    }
}
