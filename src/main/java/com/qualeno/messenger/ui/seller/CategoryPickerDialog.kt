/*
 * Shows a dialog that lists categories from a two-level tree as flat, path-labelled rows, and lets
 * the user pick one or name a new one. The tree is flattened by flattenPickerTree and recomputed
 * only when the tree changes. Tapping a row reports the pick through onSelect and then closes the
 * dialog. The create button hands a trimmed name and a derived parent id to onCreate and leaves
 * the dialog open. The selected id only affects highlighting and the parent chosen for a new
 * category.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.CategoryTreeDto

/**
 * selectedId may be null or match no row; in either case no row is highlighted.
 */
@Composable
fun CategoryPickerDialog(
    tree: List<CategoryTreeDto>,
    selectedId: Long?,
    onDismiss: () -> Unit,
    onSelect: (FlatCategoryPick) -> Unit,
    onCreate: (name: String, parentId: Long?) -> Unit,
) {
    // Remembered without a key, so typed text survives a new tree value but is lost once the
    // dialog leaves composition.
    var newName by remember { mutableStateOf("") }
    // Keyed on tree, so the flat list is rebuilt only when an unequal tree is passed in.
    val flat = remember(tree) { flattenPickerTree(tree) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        },
        title = { Text("Category") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Capped at 280dp inside the 420dp column, so the text field and button stay
                // visible below a long list.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 280.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Row keys are category ids, which must be unique across the flattened list
                    // because LazyColumn rejects duplicate keys.
                    items(
                        items = flat,
                        key = { it.id },
                    ) { item ->
                        val isSel = item.id == selectedId
                        Text(
                            text = item.label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // onSelect runs before onDismiss, so the caller has the pick
                                    // before it is asked to close the dialog.
                                    onSelect(item)
                                    onDismiss()
                                }
                                .padding(horizontal = 4.dp, vertical = 10.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            color = if (isSel) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            },
                            fontWeight = if (isSel) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    }
                }

                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("New category (under picked parent when top-level selected)") },
                )

                // Example: with top-level 1 holding child 2, selecting either 2 or 1 gives parent
                // 1. An id found under no top-level node's children is used as the parent
                // unchanged.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Disabled for blank input. The trimmed name goes out with the current
                    // selection as its parent (a selected child's own parent instead), or null
                    // when nothing is selected. The field is cleared afterwards.
                    TextButton(
                        enabled = newName.isNotBlank(),
                        onClick = {
                            val parentId = selectedId?.let { sel ->
                                tree.firstOrNull { p -> p.children.any { it.id == sel } }?.id
                            } ?: selectedId
                            onCreate(newName.trim(), parentId)
                            newName = ""
                        },
                    ) {
                        Text("Create and select")
                    }
                }
            }
        },
    )
}

/** One pick per category with an id; children are labelled with their parent's path. */
fun flattenPickerTree(tree: List<CategoryTreeDto>, prefix: String = ""): List<FlatCategoryPick> {
    // Only the top level and its direct children are visited, so deeper descendants get no row.
    val out = ArrayList<FlatCategoryPick>()
    for (n in tree) {
        // A top-level node without an id is skipped together with all of its children.
        val id = n.id ?: continue
        // The label falls back from name to slug, then to the literal "Category".
        val title = n.name ?: n.slug ?: "Category"
        // A prefix made only of whitespace counts as none. Example: node "Food" with prefix "Shop"
        // gives "Shop / Food", and its child "Fruit" gives "Shop / Food / Fruit".
        val line = if (prefix.isBlank()) title else "$prefix / $title"
        out.add(FlatCategoryPick(id, line))
        for (c in n.children) {
            // A child without an id drops only that child; its siblings are still listed.
            val cid = c.id ?: continue
            val ct = c.name ?: c.slug ?: "Category"
            out.add(FlatCategoryPick(cid, "$line / $ct"))
        }
    }
    return out
}
