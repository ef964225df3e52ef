/*
 * Gson fills the wind object of the answer into two boxed doubles by key, and the getters return
 * them unchanged, so any unit or range handling belongs to the caller.
 */
package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the wind part. A field stays null when its key is missing.
 */
public class Wind {

    @SerializedName("speed")
    @Expose
    private Double speed;
    @SerializedName("deg")
    @Expose
    private Double deg;

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getDeg() {
        return deg;
    }

    public void setDeg(Double deg) {
        this.deg = deg;
    }
}
