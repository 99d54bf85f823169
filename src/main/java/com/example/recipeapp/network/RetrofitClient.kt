package com.example.recipeapp.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server's address is the system property "recipeapp.baseUrl", read once when this object is
 * first used; without it the app talks to a server on this machine's loopback.
 */
object RetrofitClient {
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("recipeapp.baseUrl") ?: "http://localhost:8080/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
