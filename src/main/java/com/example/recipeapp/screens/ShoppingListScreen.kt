/*
 * Shows the user's shopping lists with a field for adding one, a card per list, and one rename
 * dialog shared by all cards; a null userId shows a sign-in prompt instead. The screen owns
 * editingItem, newName and showEditDialog and passes them down through ShoppingListCardContent to
 * ShoppingListMenuItems. That class's Edit entry fills them and so opens the dialog here. Lists
 * are loaded for the user and read back from the view model's lists state.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.viewmodel.ShoppingListViewModel

@Composable
fun ShoppingListScreen(
    navController: NavController,
    userId: Int?,
    viewModel: ShoppingListViewModel = viewModel()
) {
    // The early return comes before any remembered state, so signed-out use creates no form state
    // and loads nothing.
    if (userId == null) {
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text("Войдите в аккаунт, чтобы вести списки покупок", style = MaterialTheme.typography.bodyLarge)
        }
        return
    }
    val lists by viewModel.lists.collectAsState()
    // listName is only read here, so it uses a delegate. The other three are kept as MutableState
    // objects because helper classes write them.
    var listName by remember { mutableStateOf("") }
    val editingItem = remember { mutableStateOf<ShoppingListItem?>(null) }
    val newName = remember { mutableStateOf("") }
    val showEditDialog = remember { mutableStateOf(false) }

    // Keyed on userId, the load runs on first display and again only when the user changes.
    LaunchedEffect(userId) {
        viewModel.loadLists(userId)
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = listName,
                onValueChange = { listName = it },
                modifier = Modifier.weight(1f),
                label = { Text("Новый список") },
                singleLine = true
            )
            Spacer(Modifier.width(8.dp))
            // Blank or whitespace-only names are ignored; the field is cleared only when addList
            // calls the callback it is given.
            Button(onClick = {
                if (listName.isNotBlank()) viewModel.addList(listName, userId) { listName = "" }
            }) { Text("Добавить") }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Items are given by count without keys, and NoContentType makes every content type
            // null. So all cards are treated as one type, and their remembered state follows the
            // index.
            items(
                lists.size,
                contentType = ContentTypeAtIndex(
                    NoContentType, lists
                )
            ) { index ->
                val item = lists[index]
                // Each card keeps its own menu flag.
                val expanded = remember { mutableStateOf(false) }
                Card(
                    onClick = OpenShoppingListDetails(navController, item),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                ) {
                    ShoppingListCardContent(
                        item, expanded, viewModel, userId, editingItem, newName, showEditDialog
                    )(this)
                }
            }
        }
    }

    // Save renames only when editingItem and its id are present, then closes. Cancel and dismiss
    // just close, leaving editingItem for the next Edit to overwrite.
    if (showEditDialog.value) {
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            title = { Text("Переименовать список") },
            text = {
                OutlinedTextField(value = newName.value, onValueChange = { newName.value = it }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    editingItem.value?.ShoppingListsId?.let { viewModel.editListName(it, newName.value, userId) }
                    showEditDialog.value = false
                }) { Text("Сохранить") }
            },
            dismissButton = {
                TextButton(onClick = { showEditDialog.value = false }) { Text("Отмена") }
            }
        )
    }
}
