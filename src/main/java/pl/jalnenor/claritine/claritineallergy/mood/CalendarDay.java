package pl.jalnenor.claritine.claritineallergy.mood;

/**
 * One cell of the mood calendar grid; dayText is empty for the padding cells before the 1st.
 */
public class CalendarDay {

    private String dayText;
    private boolean today;
    private boolean goodMood;
    private boolean badMood;

    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isGoodMood() {
        return goodMood;
    }

    public void setGoodMood(boolean goodMood) {
        this.goodMood = goodMood;
    }

    public boolean isBadMood() {
        return badMood;
    }

    public void setBadMood(boolean badMood) {
        this.badMood = badMood;
    }
}
