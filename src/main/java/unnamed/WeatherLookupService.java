package unnamed;

import android.location.Location;

import com.oblatia.weather.WeatherInfo;

/**
 * A second weather source whose reading a provider merges into its own (registered as a
 * component; there may be none).
 */
public interface WeatherLookupService {

    WeatherInfo getWeather(Location location);
}
