package gr.mivilin.openweather.weatherdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for snowfall in the last one and three hours. A field stays null when its key is
 * missing, which is why the boxed Double is used.
 */
public class Snow {

    /**
     * Java names cannot start with a digit, so the JSON keys "1h" and "3h" are bound to _1h and
     * _3h here.
     */
    @SerializedName("1h")
    @Expose
    private Double _1h;
    @SerializedName("3h")
    @Expose
    private Double _3h;

    /**
    *
    * @return
    * The _1h
    */
    public Double get_1h() {
    return _1h;
    }

    /**
    *
    * @param _1h
    * The 1h
    */
    public void set_1h(Double _1h) {
    this._1h = _1h;
    }

    /**
     *
     * @return
     * The _3h
     */
    public Double get_3h() {
        return _3h;
    }

    /**
     *
     * @param _3h
     * The 3h
     */
    public void set_3h(Double _3h) {
        this._3h = _3h;
    }
}
