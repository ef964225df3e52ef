/*
 * Checks the weather client against a local WeatherServer that is started before each test and
 * stopped after it. A Retrofit client with a Gson converter is pointed at the server's base URL
 * and fetches current weather and a forecast for one coordinate pair. WeatherCodes then turns the
 * returned icon strings and condition ids into WeatherIcons values and string resources, which are
 * read as text through the Robolectric application.
 */
package gr.mivilin.openweather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.mikepenz.weather_icons_typeface_library.WeatherIcons;

import gr.mivilin.application.SurveysApp;
import gr.mivilin.openweather.connection.RestAPI;
import gr.mivilin.openweather.connection.WeatherCodes;
import gr.mivilin.openweather.weatherdata.ForecastItem;
import gr.mivilin.openweather.weatherdata.ForecastResult;
import gr.mivilin.openweather.weatherdata.Weather;
import gr.mivilin.openweather.weatherdata.WeatherResults;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.WeatherServer;

/** Current weather and forecast by coordinates, with the icons and texts of their codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SurveysApp.class)
public class WeatherTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a server of its own.
     */
    private final WeatherServer server = new WeatherServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restApiReturnsWeatherAndForecastWithTheirIconsAndDescriptions() throws Exception {
        // The client is built inside the test, after setUp has started the server, and it takes
        // whatever base URL the server reports.
        RestAPI api = new Retrofit.Builder().baseUrl(server.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(RestAPI.class);
        // The application context resolves the string resource ids from WeatherCodes, so
        // descriptions are compared as text.
        Context context = RuntimeEnvironment.getApplication();

        // At lat 2, lon 3 the stand-in reports light rain now and a thunderstorm three hours later.
        WeatherResults current = api.fetchWeatherByCoordinates(2.0, 3.0).execute().body();
        // Only the first weather entry of the current result is checked.
        Weather now = current.getWeather().get(0);
        assertEquals("Place 2.00,3.00", current.getName());
        assertEquals(1.5, current.getRain().get_1h(), 0);
        assertEquals(WeatherIcons.Icon.wic_day_rain, WeatherCodes.getIcon(now.getIcon()));
        assertEquals("Light rain", context.getString(WeatherCodes.getDescription(now.getId())));
        assertEquals("Rain", context.getString(WeatherCodes.getMainDescription(now.getId())));

        ForecastResult forecast = api.fetchForecastByCoordinates(2.0, 3.0).execute().body();
        // The forecast list holds 40 entries; only the one at index 1 is examined.
        assertEquals(40, forecast.getList().size());
        ForecastItem later = forecast.getList().get(1);
        assertEquals(1.5, later.getRain().get_3h(), 0);
        assertEquals(WeatherIcons.Icon.wic_day_thunderstorm, WeatherCodes.getIcon(later.getWeather().get(0).getIcon()));
        assertEquals("Thunderstorm", context.getString(WeatherCodes.getDescription(later.getWeather().get(0).getId())));
        // The code "01D" falls back to wic_na instead of failing.
        assertEquals(WeatherIcons.Icon.wic_na, WeatherCodes.getIcon("01D"));
    }
}
