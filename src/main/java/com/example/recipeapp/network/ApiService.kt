/*
 * Declares the HTTP endpoints the app calls through Retrofit, covering recipes, users, favorites,
 * shopping lists with their ingredients, and categories. Model classes such as ShoppingListItem
 * and IngredientItem travel as request bodies or parsed responses. Recipe create and update send
 * multipart forms, and adding a favorite sends a URL-encoded form. Most methods return Response,
 * so callers check isSuccessful and read body themselves. getShoppingLists, getShoppingListById
 * and getIngredientsForList return the body directly, so a non-2xx status there is thrown as an
 * HttpException. Shopping paths begin with a slash, so they resolve from the server root rather
 * than under the base URL's path.
 */
package com.example.recipeapp.network

import com.example.recipeapp.model.Category
import com.example.recipeapp.model.FullRecipe
import com.example.recipeapp.model.Recipe
import com.example.recipeapp.model.ShoppingListDetailsScreen
import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.model.ShoppingResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime from these annotations. Each method is suspend,
 * so it must be called from a coroutine, which stays suspended until the request finishes.
 */
interface ApiService {
    /**
     * The relative path is appended to the base URL. On an error status, body() is null and the
     * caller must read errorBody instead.
     */
    @GET("recipes")
    suspend fun getAllRecipes(): Response<List<Recipe>>

    /**
     * The userId value is substituted into the {userId} segment of the path.
     */
    @GET("recipes/user/{userId}")
    suspend fun getRecipesByUser(@Path("userId") userId: Int): Response<List<Recipe>>

    /**
     * The credentials object is serialized by the configured converter into the JSON request body.
     */
    @POST("login")
    suspend fun loginUser(@Body credentials: UserCredentials): Response<LoginResponse>

    /**
     * Takes the same credentials type as loginUser but is parsed into RegisterResponse, which has
     * no user field.
     */
    @POST("register")
    suspend fun registerUser(@Body credentials: UserCredentials): Response<RegisterResponse>

    /**
     * Uses POST, not PUT, and parses the reply into an untyped Map. Callers must look up keys and
     * cast values themselves.
     */
    @POST("user/update/{userId}")
    suspend fun updateUser(
        @Path("userId") userId: Int,
        @Body request: UpdateUserRequest
    ): Response<Map<String, Any>>

    /**
     * Each text field must be built by the caller as a RequestBody and is sent as a part named in
     * its annotation. The image part has no name there, so the MultipartBody.Part must carry its
     * own name and filename. Unlike updateRecipe, every part is required here. In updateRecipe,
     * parts passed as null are left out of the request.
     */
    @Multipart
    @POST("recipes")
    suspend fun addRecipe(
        @retrofit2.http.Part("title") title: RequestBody,
        @retrofit2.http.Part("description") description: RequestBody,
        @retrofit2.http.Part("categoryId") categoryId: RequestBody,
        @retrofit2.http.Part("userId") userId: RequestBody,
        @retrofit2.http.Part("ingredients") ingredients: RequestBody,
        @retrofit2.http.Part("steps") steps: RequestBody,
        @retrofit2.http.Part image: MultipartBody.Part
    ): Response<Recipe>

    // Pobiera pełne dane przepisu, w tym listę kroków przygotowania.
    @GET("recipes/{recipeId}")
    suspend fun getFullRecipeById(@Path("recipeId") recipeId: Int): Response<FullRecipe>

    // Dodaje przepis do ulubionych
    @FormUrlEncoded
    @POST("favorites")
    suspend fun addToFavorites(
        @Field("userId") userId: Int,
        @Field("recipeId") recipeId: Int
    ): Response<FavoriteResponse>

    // Usuwa przepis z ulubionych
    @DELETE("favorites/{favoriteId}")
    suspend fun removeFromFavorites(
        @Path("favoriteId") favoriteId: Int
    ): Response<Unit>

    // Pobiera ulubione przepisy użytkownika
    @GET("favorites/user/{userId}")
    suspend fun getFavorites(
        @Path("userId") userId: Int
    ): Response<List<FavoriteRecipeDto>>

    // --- METODY DLA ZAKUPÓW ---
    // Pobiera listę zakupów
    @GET("/shopping/user/{userId}")
    suspend fun getShoppingLists(@Path("userId") userId: Int): List<ShoppingListItem>

    // Dodaje nową listę zakupów
    @POST("/shopping/add")
    suspend fun addShoppingList(@Body item: ShoppingListItem): Response<ShoppingResponse>

    /* Pojedyncza lista – backend zwraca agregat (totalIngredients, purchasedIngredients) */
    @GET("/shopping/list/{listId}")
    suspend fun getShoppingListById(
        @Path("listId") listId: Int
    ): ShoppingListItem

    /* Pozycje z konkretnej listy */
    @GET("/shopping/ingredients/{listId}")
    suspend fun getIngredientsForList(
        @Path("listId") listId: Int
    ): List<ShoppingListDetailsScreen.IngredientItem>

    /* Dodanie pojedynczego składnika do listy */
    @POST("/shopping/ingredients/add")
    suspend fun addIngredientToList(
        @Body ingredient: ShoppingListDetailsScreen.IngredientItem
    ): Response<Void>

    /* Zmiana statusu (kupiony / nie kupiony) */
    @PUT("/shopping/ingredients/update/{ingredientId}")
    suspend fun updateIngredientStatus(
        @Path("ingredientId") ingredientId: Int,
        @Query("isPurchased") isPurchased: Boolean
    ): Response<Unit>

    /* Usunięcie pozycji z listy */
    @DELETE("/shopping/ingredients/delete/{ingredientId}")
    suspend fun deleteIngredient(
        @Path("ingredientId") ingredientId: Int
    ): Response<Void>

    /* Usunięcie całej listy zakupów */
    @DELETE("/shopping/delete/{listId}")
    suspend fun deleteShoppingList(@Path("listId") listId: Int): Response<Void>

    /* Edycja nazwy listy */
    @PUT("/shopping/edit/{listId}")
    suspend fun editShoppingListName(
        @Path("listId") listId: Int,
        @Body newName: RequestBody // Wysyłamy nową nazwę jako żądanie o typie RequestBody
    ): Response<Void>

    // --- METODY DLA KATEGORII ---
    @GET("categories")
    suspend fun getCategories(): Response<List<Category>>
    // Pobiera przepisy na podstawie kategorii
    @GET("recipes/category/{categoryId}")
    suspend fun getRecipesByCategory(@Path("categoryId") categoryId: Int): Response<List<Recipe>>

    // Usunięcie przepisu
    @DELETE("recipes/{recipeId}")
    suspend fun deleteRecipe(@Path("recipeId") recipeId: Int): Response<Unit>

    //Aktualizacja przepisu
    @Multipart
    @PUT("recipes/{recipeId}")
    suspend fun updateRecipe(
        @Path("recipeId") recipeId: Int,
        @retrofit2.http.Part("title") title: RequestBody?,
        @retrofit2.http.Part("description") description: RequestBody?,
        @retrofit2.http.Part("categoryId") categoryId: RequestBody?,
        @retrofit2.http.Part("ingredients") ingredients: RequestBody?,
        @retrofit2.http.Part("steps") steps: RequestBody?,
        @retrofit2.http.Part image: MultipartBody.Part?
    ): Response<Unit>
}
