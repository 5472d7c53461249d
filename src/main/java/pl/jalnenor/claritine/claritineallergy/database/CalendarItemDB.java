package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The pollen level (0 to 3) of one allergen in a calendar region for one decade (1 to 3) of a
 * month (1 to 12). The name and the disabled flag are only set in memory by the calendar.
 */
@Table(name = "CalendarItems")
public class CalendarItemDB extends Model {
    @Column(name = "allergenId")
    private int allergenId;

    @Column(name = "regionId")
    private int regionId;

    @Column(name = "mMonth")
    private int mMonth;

    @Column(name = "mDecade")
    private int mDecade;

    @Column(name = "allergyLevel")
    private int allergyLevel;

    private String name;
    private boolean disabled;

    public int getAllergenId() {
        return allergenId;
    }

    public int getAllergyLevel() {
        return allergyLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
