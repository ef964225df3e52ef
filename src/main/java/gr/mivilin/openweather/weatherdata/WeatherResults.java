/*
 * Gson builds this top-level object from one current-weather JSON answer, and it builds the nested
 * Coord, Main, Wind, Clouds, Rain, Snow and Weather objects from the matching keys. The accessors
 * only pass references through, so a caller reads and changes the same instances Gson created.
 * Nothing here checks values or fills defaults.
 */
package gr.mivilin.openweather.weatherdata;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the current weather answer ("weather" request) of OpenWeatherMap 2.5.
 * A field stays null when its key is missing.
 */
public class WeatherResults {

    @SerializedName("coord")
    @Expose
    private Coord coord;
    /**
     * The JSON array becomes this list, which may hold several conditions or none, so code that
     * reads the first entry must check its size.
     */
    @SerializedName("weather")
    @Expose
    private List<Weather> weather;
    @SerializedName("main")
    @Expose
    private Main main;
    @SerializedName("visibility")
    @Expose
    private Integer visibility;
    @SerializedName("wind")
    @Expose
    private Wind wind;
    @SerializedName("clouds")
    @Expose
    private Clouds clouds;
    @SerializedName("rain")
    @Expose
    private Rain rain;
    @SerializedName("snow")
    @Expose
    private Snow snow;
    /**
     * Because this is a boxed Long, unboxing it to long when the key is absent throws
     * NullPointerException, so check it first.
     */
    @SerializedName("dt")
    @Expose
    private Long dt;
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Comparing this boxed Integer with an int literal unboxes it, which throws
     * NullPointerException when the key was missing.
     */
    @SerializedName("cod")
    @Expose
    private Integer cod;

    public Coord getCoord() {
        return coord;
    }

    public void setCoord(Coord coord) {
        this.coord = coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public void setWeather(List<Weather> weather) {
        this.weather = weather;
    }

    public Main getMain() {
        return main;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public Wind getWind() {
        return wind;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public void setClouds(Clouds clouds) {
        this.clouds = clouds;
    }

    public Rain getRain() {
        return rain;
    }

    public void setRain(Rain rain) {
        this.rain = rain;
    }

    public Snow getSnow() {
        return snow;
    }

    public void setSnow(Snow snow) {
        this.snow = snow;
    }

    public Long getDt() {
        return dt;
    }

    public void setDt(Long dt) {
        this.dt = dt;
    }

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

    public Integer getCod() {
        return cod;
    }

    public void setCod(Integer cod) {
        this.cod = cod;
    }
}
