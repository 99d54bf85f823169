/*
 * Stand-in for the app's REST server, which can't be had here: an in-memory server on OkHttp's
 * MockWebServer that answers every call of ApiService at the paths Retrofit sends them to (under
 * /api/, the shopping calls at the host root): users, categories (the only seed data), recipes with
 * their pictures, favourites and shopping lists. Tests start it in-process; StartApp starts it for
 * the start command.
 */
package stubs

import com.example.recipeapp.model.Category
import com.example.recipeapp.model.FullRecipe
import com.example.recipeapp.model.Ingredient
import com.example.recipeapp.model.Recipe
import com.example.recipeapp.model.ShoppingListDetailsScreen.IngredientItem
import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.model.Step
import com.example.recipeapp.network.FavoriteRecipeDto
import com.example.recipeapp.network.UpdateUserRequest
import com.example.recipeapp.network.UserCredentials
import com.example.recipeapp.network.UserDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

class StubServer : Dispatcher() {
    private class User(val id: Int, var nickname: String, var password: String)
    private class Picture(val type: String, val bytes: ByteArray)
    private class StoredRecipe(
        val id: Int, var title: String, var description: String, var categoryId: Int, val userId: Int,
        val createdAt: String, var imageUrl: String?, var ingredients: List<Ingredient>, var steps: List<Step>
    )
    private class Favorite(val id: Int, val userId: Int, val recipeId: Int)
    private class ShoppingList(val id: Int, var name: String, val userId: Int, val createdAt: String)

    private val gson = Gson()
    private val server = MockWebServer()
    private var lastId = 0
    private val users = mutableListOf<User>()
    private val categories = CATEGORIES.mapIndexed { i, name -> Category(i + 1, name) }
    private val recipes = mutableListOf<StoredRecipe>()
    private val pictures = mutableMapOf<Int, Picture>()
    private val favorites = mutableListOf<Favorite>()
    private val lists = mutableListOf<ShoppingList>()
    private val items = mutableListOf<IngredientItem>()

    /** While false, every call is dropped unanswered, as when the server can't be reached. */
    @Volatile var reachable = true

    /** Starts the server on this machine's loopback and returns the app's base URL on it. */
    fun start(): String {
        server.dispatcher = this
        server.start()
        return server.url("/api/").toString()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (!reachable) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val url = request.requestUrl!!
        val id = url.pathSegments.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val route = request.method + " " + url.pathSegments.joinToString("/") { if (it.toIntOrNull() == null) it else "#" }
        return when (route) {
            "POST api/register" -> register(read(request, UserCredentials::class.java))
            "POST api/login" -> login(read(request, UserCredentials::class.java))
            "POST api/user/update/#" -> updateUser(id, read(request, UpdateUserRequest::class.java))
            "GET api/categories" -> json(200, categories)
            "GET api/recipes" -> json(200, recipes.map(::summary))
            "GET api/recipes/user/#" -> json(200, recipes.filter { it.userId == id }.map(::summary))
            "GET api/recipes/category/#" -> json(200, recipes.filter { it.categoryId == id }.map(::summary))
            "GET api/recipes/#" -> recipes.find { it.id == id }?.let { json(200, full(it)) } ?: notFound()
            "POST api/recipes" -> addRecipe(multipart(request))
            "PUT api/recipes/#" -> recipes.find { it.id == id }?.let { updateRecipe(it, multipart(request)) } ?: notFound()
            "DELETE api/recipes/#" -> deleteRecipe(id)
            "GET api/images/#" -> pictures[id]?.let {
                MockResponse().setHeader("Content-Type", it.type).setBody(Buffer().write(it.bytes))
            } ?: notFound()
            "POST api/favorites" -> addFavorite(("http://form/?" + request.body.readUtf8()).toHttpUrl())
            "DELETE api/favorites/#" -> if (favorites.removeIf { it.id == id }) json(200, ok()) else notFound()
            "GET api/favorites/user/#" -> json(200, favorites.filter { it.userId == id }.map { f ->
                val r = recipes.first { it.id == f.recipeId }
                FavoriteRecipeDto(f.id, r.id, r.title, r.imageUrl)
            })
            "GET shopping/user/#" -> json(200, lists.filter { it.userId == id }.map(::aggregate))
            "POST shopping/add" -> read(request, ShoppingListItem::class.java).let {
                lists += ShoppingList(++lastId, it.name, it.userId, now())
                json(200, ok())
            }
            "GET shopping/list/#" -> lists.find { it.id == id }?.let { json(200, aggregate(it)) } ?: notFound()
            "GET shopping/ingredients/#" -> json(200, items.filter { it.listId == id })
            "POST shopping/ingredients/add" -> read(request, IngredientItem::class.java).let { item ->
                if (lists.none { it.id == item.listId }) notFound()
                else json(201, item.copy(ingredientId = ++lastId).also { items += it })
            }
            "PUT shopping/ingredients/update/#" -> {
                val index = items.indexOfFirst { it.ingredientId == id }
                if (index < 0) notFound()
                else json(200, items[index].copy(isPurchased = url.queryParameter("isPurchased").toBoolean())
                    .also { items[index] = it })
            }
            "DELETE shopping/ingredients/delete/#" -> if (items.removeIf { it.ingredientId == id }) json(200, ok()) else notFound()
            "DELETE shopping/delete/#" -> if (lists.removeIf { it.id == id }) {
                items.removeIf { it.listId == id }
                json(200, ok())
            } else notFound()
            "PUT shopping/edit/#" -> lists.find { it.id == id }?.let {
                it.name = request.body.readUtf8()
                json(200, ok())
            } ?: notFound()
            else -> notFound()
        }
    }

    private fun register(credentials: UserCredentials): MockResponse {
        if (users.any { it.nickname == credentials.nickname }) return json(409, refusal("Этот никнейм уже занят"))
        users += User(++lastId, credentials.nickname, credentials.password)
        return json(201, ok())
    }

    private fun login(credentials: UserCredentials): MockResponse {
        val user = users.find { it.nickname == credentials.nickname && it.password == credentials.password }
            ?: return json(401, refusal("Неверный никнейм или пароль"))
        return json(200, mapOf("success" to true, "user" to UserDto(user.id, user.nickname)))
    }

    private fun updateUser(id: Int, request: UpdateUserRequest): MockResponse {
        val user = users.find { it.id == id } ?: return notFound()
        if (users.any { it !== user && it.nickname == request.nickname }) return json(409, refusal("Этот никнейм уже занят"))
        user.nickname = request.nickname
        request.password?.let { user.password = it }
        return json(200, mapOf("success" to true, "id" to user.id, "nickname" to user.nickname))
    }

    private fun addRecipe(parts: Map<String, Picture>): MockResponse {
        val text = { name: String -> parts[name]?.bytes?.decodeToString() }
        val userId = text("userId")?.toIntOrNull()
        val categoryId = text("categoryId")?.toIntOrNull()
        if (text("title").isNullOrBlank() || userId == null || categoryId == null || parts["image"] == null) {
            return json(400, refusal("Нужны название, категория, автор и изображение"))
        }
        val recipe = StoredRecipe(++lastId, "", "", categoryId, userId, now(), null, emptyList(), emptyList())
        recipes += recipe
        return updateRecipe(recipe, parts, 201)
    }

    private fun updateRecipe(recipe: StoredRecipe, parts: Map<String, Picture>, code: Int = 200): MockResponse {
        val text = { name: String -> parts[name]?.bytes?.decodeToString() }
        text("title")?.let { recipe.title = it }
        text("description")?.let { recipe.description = it }
        text("categoryId")?.toIntOrNull()?.let { recipe.categoryId = it }
        text("ingredients")?.let { recipe.ingredients = gson.fromJson(it, object : TypeToken<List<Ingredient>>() {}.type) }
        text("steps")?.let { json ->
            val steps: List<String> = gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
            recipe.steps = steps.mapIndexed { i, step -> Step(i + 1, step) }
        }
        parts["image"]?.let {
            val pictureId = ++lastId
            pictures[pictureId] = it
            recipe.imageUrl = server.url("/api/images/$pictureId").toString()
        }
        return json(code, summary(recipe))
    }

    private fun deleteRecipe(id: Int): MockResponse {
        if (!recipes.removeIf { it.id == id }) return notFound()
        favorites.removeIf { it.recipeId == id }
        return json(200, ok())
    }

    private fun addFavorite(form: okhttp3.HttpUrl): MockResponse {
        val userId = form.queryParameter("userId")!!.toInt()
        val recipeId = form.queryParameter("recipeId")!!.toInt()
        if (recipes.none { it.id == recipeId }) return notFound()
        val favorite = favorites.find { it.userId == userId && it.recipeId == recipeId }
            ?: Favorite(++lastId, userId, recipeId).also { favorites += it }
        return json(200, mapOf("success" to true, "favoriteId" to favorite.id))
    }

    private fun summary(r: StoredRecipe) = Recipe(r.id, r.title, r.description, r.createdAt, r.userId, r.imageUrl)

    private fun full(r: StoredRecipe) = FullRecipe(
        r.id, r.title, r.description, r.imageUrl, r.userId,
        users.find { it.id == r.userId }?.nickname.orEmpty(), r.createdAt, r.ingredients, r.steps
    )

    private fun aggregate(list: ShoppingList): ShoppingListItem {
        val own = items.filter { it.listId == list.id }
        return ShoppingListItem(list.id, list.name, list.createdAt, list.userId, own.size, own.count { it.isPurchased })
    }

    // Each part's content type and bytes, by the part's name
    private fun multipart(request: RecordedRequest): Map<String, Picture> {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        val reader = MultipartReader(request.body, boundary)
        val parts = mutableMapOf<String, Picture>()
        while (true) {
            val part = reader.nextPart() ?: break
            val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())!!.groupValues[1]
            parts[name] = Picture(part.headers["Content-Type"] ?: "text/plain", part.body.readByteArray())
        }
        return parts
    }

    private fun <T> read(request: RecordedRequest, type: Class<T>): T = gson.fromJson(request.body.readUtf8(), type)

    private fun json(code: Int, body: Any) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    private fun ok() = mapOf("success" to true)

    private fun refusal(message: String) = mapOf("success" to false, "message" to message)

    private fun notFound() = json(404, refusal("Не найдено"))

    private fun now() = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    companion object {
        val CATEGORIES = listOf("Первые блюда", "Вторые блюда", "Выпечка", "Десерты", "Напитки", "Закуски")
    }
}
