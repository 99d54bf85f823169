/*
 * Draws the inside of one shopping-list card: the list name, its creation time reformatted for
 * display, and a three-dot button that opens the list's menu. The class carries the card's
 * expanded flag and the screen-wide rename states. It passes them on to OpenListMenu,
 * CloseListMenu and ShoppingListMenuItems, so the menu entries can close the menu and set up the
 * screen's rename dialog.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.recipeapp.model.ShoppingListItem
import com.example.recipeapp.viewmodel.ShoppingListViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ShoppingListCardContent(
    private val item: ShoppingListItem,
    private val expanded: MutableState<Boolean>,
    private val viewModel: ShoppingListViewModel,
    private val userId: Int?,
    private val editingItem: MutableState<ShoppingListItem?>,
    private val newName: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
) {
    /**
     * Called with the Card's ColumnScope from ShoppingListScreen.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.titleMedium
                )
                val createdAt = item.createdAt
                // A null createdAt hides the whole creation line.
                if (createdAt != null) {
                    // Reads year-month-day, a literal T, then hours, minutes and seconds, and
                    // shows day.month.year with hours and minutes only. Parsing stops after the
                    // seconds, so a trailing fraction or zone suffix is ignored and the time is
                    // read in the device's default zone.
                    val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    val displayFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                    // Falls back to a placeholder text when the timestamp cannot be parsed
                    var createdDate = "Дата недоступна"
                    // A string that does not match the pattern throws, which leaves the fallback
                    // text in place.
                    try {
                        val date: Date? = isoFormat.parse(createdAt)
                        createdDate = displayFormat.format(date ?: Date())
                    } catch (e: Exception) {
                    }
                    Text(
                        text = "Создан: " + createdDate,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The Box anchors the dropdown to the button's position.
            Box {
                // Remembered so the same handler object is kept across recompositions.
                IconButton(
                    onClick = remember { OpenListMenu(expanded) }
                ) {
                    Icon(Icons.Default.MoreVert, contentDescription = null)
                }
                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = remember { CloseListMenu(expanded) },
                ) {
                    ShoppingListMenuItems(
                        item,
                        viewModel,
                        userId,
                        expanded,
                        editingItem,
                        newName,
                        showEditDialog
                    )(this)
                }
            }
        }
    }
}
