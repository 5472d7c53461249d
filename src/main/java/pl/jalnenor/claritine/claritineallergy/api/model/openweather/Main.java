package pl.jalnenor.claritine.claritineallergy.api.model.openweather;

/**
 * The measured values of a current weather reply; temp is in the requested units.
 */
public class Main {

    private double temp;

    public double getTemp() {
        return temp;
    }
}
