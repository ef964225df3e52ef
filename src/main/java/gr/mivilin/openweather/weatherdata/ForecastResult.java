/*
 * Top level of the parsed forecast answer: a status code, an entry count, the list of ForecastItem
 * steps and the City they belong to.
 */
package gr.mivilin.openweather.weatherdata;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the 5 day / 3 hour forecast answer ("forecast" request) of OpenWeatherMap 2.5.
 * A field stays null when its key is missing.
 */
public class ForecastResult {

    /**
     * Declared as a String; Gson reads both a quoted value and a bare number into a String field.
     */
    @SerializedName("cod")
    @Expose
    private String cod;
    /**
     * cnt is stored as sent and is never compared with the size of list.
     */
    @SerializedName("cnt")
    @Expose
    private Integer cnt;
    @SerializedName("list")
    @Expose
    private List<ForecastItem> list;
    @SerializedName("city")
    @Expose
    private City city;

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public Integer getCnt() {
        return cnt;
    }

    public void setCnt(Integer cnt) {
        this.cnt = cnt;
    }

    public List<ForecastItem> getList() {
        return list;
    }

    public void setList(List<ForecastItem> list) {
        this.list = list;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
