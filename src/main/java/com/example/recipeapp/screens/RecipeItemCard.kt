/*
 * RecipeItemCard lays out RecipeImage on the left, title and description in the middle, and the
 * caller's buttons at the end. It is used by the category search, the favourites list and
 * RecipeItem, each passing its own actions. RecipeImage chooses between a local placeholder and a
 * picture loaded from the URL.
 */
package com.example.recipeapp.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.example.recipeapp.R
import com.example.recipeapp.model.Recipe

/**
 * A recipe's picture, title and description; a tap opens its detail. actions adds buttons at the
 * end of the card.
 */
@Composable
fun RecipeItemCard(
    recipe: Recipe,
    navController: NavController,
    actions: @Composable RowScope.() -> Unit = {}
) {
    Card(
        onClick = { navController.navigate("recipe/${recipe.id}") },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RecipeImage(recipe.imageUrl)
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text the width left after the image and the actions, so the
            // buttons stay at the right edge.
            Column(Modifier.weight(1f)) {
                Text(recipe.title, style = MaterialTheme.typography.titleMedium)
                // Longer descriptions are cut to two lines.
                Text(recipe.description, style = MaterialTheme.typography.bodyMedium, maxLines = 2)
            }
            actions()
        }
    }
}

@Composable
fun RecipeImage(imageUrl: String?) {
    val placeholder = painterResource(R.drawable.placeholder_image)
    // A null URL draws the placeholder without starting a load. Any other URL is loaded by Coil,
    // with the placeholder shown while loading and if the load fails.
    Image(
        painter = if (imageUrl == null) placeholder
        else rememberAsyncImagePainter(imageUrl, placeholder = placeholder, error = placeholder),
        contentDescription = null,
        modifier = Modifier.size(72.dp),
        contentScale = ContentScale.Crop
    )
}
