package gr.mivilin.openweather.connection;

import gr.mivilin.openweather.weatherdata.ForecastResult;
import gr.mivilin.openweather.weatherdata.WeatherResults;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * <p>Rest API interface defining the requests that will be sent to Open Weather Info service
 * <p>Requests take the lat, lon coordinates of the location of interest
 */

public interface RestAPI {
    /**
     * Relative path, resolved against the Retrofit base URL, which must end with a slash; lat and
     * lon are sent as query parameters.
     */
    @GET("weather")
    Call<WeatherResults> fetchWeatherByCoordinates(@Query("lat") double lat, @Query("lon") double lon);

    @GET("forecast")
    Call<ForecastResult> fetchForecastByCoordinates(@Query("lat") double lat, @Query("lon") double lon);
}
