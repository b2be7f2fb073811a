/*
 * Retrofit interface for current weather and forecast by latitude and longitude; each endpoint has
 * a blocking form returning the parsed body and a form delivering it to a Callback.
 */
package com.galletro.android.weather;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface OpenWeatherMapService {

	@GET("/data/2.5/weather")
	WeatherForecast getWeather ( @Query("lat")double lat, @Query("lon") double lon);

	@GET("/data/2.5/weather")
	void getWeather ( @Query("lat")double lat, @Query("lon") double lon, Callback<WeatherForecast> retrofitCallback);

	@GET("/data/2.5/forecast")
	WeatherForecastList getWeatherForecast( @Query("lat")double lat, @Query("lon")double lon);

	@GET("/data/2.5/forecast")
	void getWeatherForecast( @Query("lat")double lat, @Query("lon")double lon, Callback<WeatherForecastList> retrofitCallback);

}
