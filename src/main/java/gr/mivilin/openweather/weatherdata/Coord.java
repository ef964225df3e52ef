/*
 * Holds longitude and latitude as Double values that Gson reads from the "lon" and "lat" keys;
 * City holds one for its position.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a location. A field stays null when its key is missing.
 */
public class Coord {

    /**
     * Gson matches fields by key, so the order of lon and lat in the JSON does not matter.
     */
    @SerializedName("lon")
    @Expose
    private Double lon;
    @SerializedName("lat")
    @Expose
    private Double lat;

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }
}
