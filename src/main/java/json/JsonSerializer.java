package json;

import com.google.gson.Gson;

/**
 * Turns lists and payload objects into JSON strings (Gson), as the pickers and the payload
 * fields read them back with Gson.
 */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
