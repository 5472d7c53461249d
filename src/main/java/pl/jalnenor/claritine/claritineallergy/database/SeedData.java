package pl.jalnenor.claritine.claritineallergy.database;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * Loads the shipped data file assets/database.json into the database. The file maps a model class
 * name of this package to its rows, each row an object of the class's fields; a table gets its
 * rows only while it is empty.
 */
public final class SeedData {
    private SeedData() {
    }

    public static void load(Context context) {
        Gson gson = new Gson();
        try (Reader in = new InputStreamReader(context.getAssets().open("database.json"), "UTF-8")) {
            JsonObject data = gson.fromJson(in, JsonObject.class);
            ActiveAndroid.beginTransaction();
            try {
                for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                    Class<? extends Model> type = Class.forName(SeedData.class.getPackage().getName()
                            + "." + table.getKey()).asSubclass(Model.class);
                    if (new Select().from(type).count() == 0) {
                        for (JsonElement row : table.getValue().getAsJsonArray()) {
                            gson.fromJson(row, type).save();
                        }
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
