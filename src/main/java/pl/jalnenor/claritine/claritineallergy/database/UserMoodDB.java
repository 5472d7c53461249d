package pl.jalnenor.claritine.claritineallergy.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A user's mood on one day: timestamp is that day's local midnight, month counts from 0, mood is
 * true for a good mood and moodNumber is the slider value (-1 when none was given).
 */
@Table(name = "UserMoods")
public class UserMoodDB extends Model {
    @Column(name = "userId")
    private Long userId;

    @Column(name = "timestamp")
    private long timestamp;

    @Column(name = "year")
    private int year;

    @Column(name = "month")
    private int month;

    @Column(name = "day")
    private long day;

    @Column(name = "moodNumber")
    private int moodNumber = -1;

    @Column(name = "mood")
    private boolean mood;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public int getMoodNumber() {
        return moodNumber;
    }

    public void setMoodNumber(int moodNumber) {
        this.moodNumber = moodNumber;
    }

    public boolean isMood() {
        return mood;
    }

    public void setMood(boolean mood) {
        this.mood = mood;
    }
}
