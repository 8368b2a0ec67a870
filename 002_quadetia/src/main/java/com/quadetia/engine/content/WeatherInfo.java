package com.quadetia.engine.content;

/**
 * The weather of one city, as shown on the lockscreen.
 */
public class WeatherInfo
{
	public String cityName;

	public String description;

	public String temperature;

	public String temperatureRange;

	public String weatherType;

	public String wind;
}
