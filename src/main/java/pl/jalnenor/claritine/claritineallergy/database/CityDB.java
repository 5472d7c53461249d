package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A city by its weather service id, with its forecast region and calendar region. A city with a
 * parentId stands for its parent city; selected marks the user's chosen city.
 */
@Table(name = "Cities")
public class CityDB extends Model {
    @Column(name = "cityId")
    private int cityId;

    @Column(name = "name")
    private String name;

    @Column(name = "parentId")
    private Integer parentId;

    @Column(name = "regionId")
    private int regionId;

    @Column(name = "calendarRegionId")
    private int calendarRegionId;

    @Column(name = "selected")
    private boolean selected;

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getCalendarRegionId() {
        return calendarRegionId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
