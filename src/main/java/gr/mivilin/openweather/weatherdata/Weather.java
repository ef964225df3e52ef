/*
 * Gson fills one entry of a weather array into this object by the JSON key in each
 * @SerializedName; the getters and setters only store and return the references, so no value is
 * checked or converted here.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one weather condition. The id is the condition id that WeatherCodes.getDescription
 * and getMainDescription take, and the icon the code that WeatherCodes.getIcon takes ("01d" to
 * "50n"). A field stays null when its key is missing.
 */
public class Weather {

    /**
     * Integer rather than int keeps an absent id as null, and unboxing it into an int parameter
     * then throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("main")
    @Expose
    private String main;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("icon")
    @Expose
    private String icon;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
