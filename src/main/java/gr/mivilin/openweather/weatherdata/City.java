/*
 * Gson fills each field from the JSON key named in its @SerializedName. @Expose matters only when
 * the Gson instance is built with excludeFieldsWithoutExposeAnnotation.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the city part of the forecast answer. A field stays null when its key is missing.
 */
public class City {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The nested object is parsed into a Coord holding lon and lat.
     */
    @SerializedName("coord")
    @Expose
    private Coord coord;
    @SerializedName("country")
    @Expose
    private String country;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Coord getCoord() {
        return coord;
    }

    public void setCoord(Coord coord) {
        this.coord = coord;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
