// Stand-in for the Bukkit API's WeatherChangeEvent: the weather tries to change.
package org.bukkit.event.weather;

import org.bukkit.event.Event;

/**
 * There is no toWeatherState here.
 */
public class WeatherChangeEvent extends Event {
}
