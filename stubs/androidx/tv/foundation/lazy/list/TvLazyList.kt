// Stand-in for androidx.tv:tv-foundation (not served here): the TV lazy lists the app calls, handed
// on to Compose Foundation's lazy lists, which scroll a focused item into view.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun rememberTvLazyListState() = rememberLazyListState()

/**
 * Scrolls a focused item only into view; tv-foundation's TvLazyColumn takes pivotOffsets and keeps
 * that item at the pivot position.
 */
@Composable
fun TvLazyColumn(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: LazyListScope.() -> Unit
) = LazyColumn(modifier, state, verticalArrangement = verticalArrangement, content = content)

@Composable
fun TvLazyRow(
    contentPadding: PaddingValues,
    horizontalArrangement: Arrangement.Horizontal,
    content: LazyListScope.() -> Unit
) = LazyRow(contentPadding = contentPadding, horizontalArrangement = horizontalArrangement, content = content)
