/*
 * Renders a form that edits an existing recipe or, when a userId is given, adds a new one for that
 * user. The RecipeViewModel holds all form state: title, description, selected category, image
 * URIs, ingredients and steps. Each field reads from the view model and writes back to it, and
 * list fields are replaced with edited copies rather than changed in place. A launched effect
 * fills the view model when the screen opens. The floating save button runs onSaveClicked, which
 * checks the required fields, picks add or update, and pops the back stack only on success.
 */
package com.example.recipeapp.screens

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.example.recipeapp.model.Ingredient
import com.example.recipeapp.viewmodel.RecipeViewModel

/**
 * With a userId the form adds a new recipe of that user instead of editing recipeId.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditRecipeScreen(
    navController: NavController,
    recipeId: Int,
    viewModel: RecipeViewModel,
    userId: Int? = null
) {
    // The context is captured here, during composition, because onSaveClicked runs later from a
    // click callback, where LocalContext cannot be read.
    val context = LocalContext.current

    // Launcher для выбора изображения
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { viewModel.imageUri = it }
    }
    // The effect is keyed only on recipeId, so it runs once on entry and again only if recipeId
    // changes. A change in userId alone does not restart it.
    LaunchedEffect(recipeId) {
        // In edit mode loadEdit is expected to fill the fields for recipeId. In add mode only the
        // category list is loaded and the other fields keep whatever the view model already holds.
        if (userId == null) viewModel.loadEdit(recipeId) else viewModel.loadCategories()
    }
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { onSaveClicked(viewModel, recipeId, context, navController, userId) },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor   = MaterialTheme.colorScheme.onPrimary
            ) {
                Icon(Icons.Default.Done, contentDescription = "Сохранить")
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(16.dp),
            contentPadding = padding
        ) {
            // Название + описание + картинка + категория
            item {
                // The text field shows viewModel.title and writes every keystroke straight back to
                // it, so the view model holds the only copy of the title.
                OutlinedTextField(
                    value           = viewModel.title,
                    onValueChange   = { viewModel.title = it },
                    modifier        = Modifier.fillMaxWidth(),
                    label           = { Text("Название блюда") }
                )
                Spacer(Modifier.height(8.dp))

                OutlinedTextField(
                    value           = viewModel.description,
                    onValueChange   = { viewModel.description = it },
                    modifier        = Modifier.fillMaxWidth(),
                    label           = { Text("Описание") }
                )
                Spacer(Modifier.height(8.dp))

                // Выпадающий список категорий
                var expanded by remember { mutableStateOf(false) }
                // onExpandedChange toggles the menu, so a tap on an open menu closes it. The
                // expanded flag is local UI state and is not saved in the view model.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = !expanded }
                ) {
                    // The field is read-only with an empty onValueChange, so a category can only
                    // come from the menu. It shows an empty string until a category is selected.
                    OutlinedTextField(
                        value           = viewModel.selectedCategory?.name.orEmpty(),
                        onValueChange   = {},
                        modifier        = Modifier.menuAnchor().fillMaxWidth(),
                        readOnly        = true,
                        label           = { Text("Категория") },
                        trailingIcon    = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
                    )
                    // Dismissing the menu, for example by tapping outside it, closes it without
                    // changing selectedCategory.
                    ExposedDropdownMenu(
                        expanded         = expanded,
                        onDismissRequest = { expanded = false }
                    ) {
                        // Items are built from viewModel.categories as it is at this
                        // recomposition. If the list is still empty, for example before loading
                        // finishes, the menu opens with no entries.
                        viewModel.categories.forEach { c ->
                            DropdownMenuItem(
                                text    = { Text(c.name) },
                                onClick = {
                                    viewModel.selectedCategory = c
                                    expanded = false
                                }
                            )
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Выбор изображения
                Row(
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier              = Modifier
                ) {
                    Button(onClick = { pickImage.launch("image/*") }) {
                        Text("Выбрать изображение")
                    }
                    Spacer(Modifier.width(8.dp))
                    // The size limit here is only a hint to the user; nothing in this screen
                    // checks the size of the picked file.
                    Text(
                        text = "Максимум 3 МБ",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // превью
                (viewModel.imageUri?.toString() ?: viewModel.existingImageUrl)?.let { url ->
                    val ctx = LocalContext.current
                    // A newly picked imageUri takes priority over existingImageUrl. If neither is
                    // set, no preview is drawn, and Coil reloads when the URL string changes.
                    val painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(ctx).data(url).build()
                    )
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                    )
                }
                Spacer(Modifier.height(24.dp))
            }

            // Заголовок «Ингредиенты»
            item {
                Text("Ингредиенты", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
            }

            // Список ингредиентов
            itemsIndexed(viewModel.ingredients) { index, ing ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The edit copies the list, replaces the entry at index with a copy of ing
                    // that has the new name, and assigns the whole list back. The amount and unit
                    // fields below follow the same pattern.
                    OutlinedTextField(
                        value = ing.name,
                        onValueChange = { new ->
                            viewModel.ingredients = viewModel.ingredients
                                .toMutableList().also { it[index] = ing.copy(name = new) }
                        },
                        modifier = Modifier.weight(1f),
                        label = { Text("Ингредиент") }
                    )
                    Spacer(Modifier.width(8.dp))
                    OutlinedTextField(
                        value         = ing.amount,
                        onValueChange = { new ->
                            viewModel.ingredients = viewModel.ingredients
                                .toMutableList()
                                .also { it[index] = ing.copy(amount = new) }
                        },
                        modifier      = Modifier.weight(1f),
                        label         = { Text("Кол-во") }
                    )
                    Spacer(Modifier.width(8.dp))
                    // Dropdown для единицы измерения
                    var unitsExpanded by remember { mutableStateOf(false) }
                    // unitsExpanded is remembered inside each row, so every ingredient row has its
                    // own menu-open flag.
                    ExposedDropdownMenuBox(
                        expanded = unitsExpanded,
                        onExpandedChange = { unitsExpanded = !unitsExpanded },
                        modifier = Modifier.weight(1f)
                    ) {
                        // The unit can only be picked from the menu below because the field is
                        // read-only. A new ingredient shows an empty unit until one is chosen.
                        OutlinedTextField(
                            value         = ing.unit,
                            onValueChange = {},
                            modifier      = Modifier.menuAnchor().fillMaxWidth(),
                            readOnly      = true,
                            label         = { Text("Ед.") },
                            trailingIcon  = { ExposedDropdownMenuDefaults.TrailingIcon(unitsExpanded) }
                        )
                        ExposedDropdownMenu(
                            expanded         = unitsExpanded,
                            onDismissRequest = { unitsExpanded = false }
                        ) {
                            // Only these three fixed labels are offered. Choosing one stores the
                            // label text itself as the ingredient's unit, for example "500г".
                            listOf("1кг", "500г", "1л").forEach { label ->
                                DropdownMenuItem(
                                    text = { Text(label) },
                                    onClick = {
                                        viewModel.ingredients = viewModel.ingredients
                                            .toMutableList()
                                            .also { it[index] = ing.copy(unit = label) }
                                        unitsExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    // Удалить
                    IconButton(onClick = {
                        viewModel.ingredients = viewModel.ingredients.toMutableList().also { it.removeAt(index) }
                    }) {
                        // Removing by index shifts the later rows up by one. With four rows,
                        // deleting index 1 moves the old index 2 into position 1.
                        Text("✕")
                    }
                }
            }

            // Кнопка добавить ингредиент и заголовок «Шаги приготовления»
            item {
                // A new ingredient is built from three empty strings and added at the end, so it
                // shows up as the last row with blank fields.
                Button(
                    onClick = { viewModel.ingredients = viewModel.ingredients + Ingredient("","","") },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Добавить ингредиент")
                }
                Spacer(Modifier.height(24.dp))
                Text("Шаги приготовления", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
            }

            // Список шагов
            itemsIndexed(viewModel.steps) { idx, step ->
                OutlinedTextField(
                    value = step,
                    onValueChange = { new ->
                        viewModel.steps = viewModel.steps.toMutableList().also { it[idx] = new }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Шаг ${idx + 1}") }
                )
                // Each step is a plain string edited in place by its index, and its label counts
                // from one, so index 0 shows as "Шаг 1".
                Spacer(Modifier.height(8.dp))
            }

            // A new step is an empty string added at the end. Empty steps are kept in the list and
            // onSaveClicked does not check them.
            item {
                // Кнопка добавить шаг
                Button(
                    onClick = { viewModel.steps = viewModel.steps + "" }
                ) {
                    Text("Добавить шаг")
                }
                // The tall spacer leaves room below the last button so the floating save button
                // does not cover it when the list is scrolled to the end.
                Spacer(Modifier.height(100.dp))
            }
        }
    }
}

// Вспомогательный метод, чтобы корректно вызвать saveEdit
private fun onSaveClicked(
    viewModel: RecipeViewModel,
    recipeId: Int,
    context: Context,
    navController: NavController,
    userId: Int?
) {
    // Проверки обязательных полей
    if (viewModel.selectedCategory == null) return
    // isBlank treats a title or description made only of whitespace as missing. Failed checks
    // return silently, so the screen stays open with no message. Ingredients and steps are not
    // checked.
    if (viewModel.title.isBlank() || viewModel.description.isBlank()) return
    // A non-null userId means add mode. recipeId is ignored in that case and only the user id goes
    // to addRecipe.
    if (userId != null) {
        // The early return keeps add mode from also running saveEdit below. On success the screen
        // pops back; on error nothing changes and the user stays on the form.
        viewModel.addRecipe(userId, context, onSuccess = { navController.popBackStack() }, onError = { })
        return
    }

    // In edit mode the current view-model fields are saved under recipeId. Navigation back happens
    // only in onSuccess, so a failed update leaves the form open with its contents intact.
    viewModel.saveEdit(
        recipeId = recipeId,
        context = context,
        onSuccess = {
            // После успешного обновления возвращаемся на предыдущий экран
            navController.popBackStack()
        },
        onError = { }
    )
}
