// Stand-in for androidx.tv:tv-material (not served here): the members the app calls, handed on to
// Compose Material 3. As on a TV, focus drives the look: a focused card or button scales and takes
// its focused colours, and the navigation drawer is open while focus is inside it.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@RequiresOptIn
annotation class ExperimentalTvMaterial3Api

typealias Typography = androidx.compose.material3.Typography

typealias MaterialTheme = androidx.compose.material3.MaterialTheme

@Composable
fun MaterialTheme(colorScheme: ColorScheme, typography: Typography, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)

fun darkColorScheme(
    primary: Color,
    onPrimary: Color,
    background: Color,
    onBackground: Color,
    surface: Color,
    onSurface: Color,
    onSurfaceVariant: Color
) = androidx.compose.material3.darkColorScheme(
    primary = primary,
    onPrimary = onPrimary,
    background = background,
    onBackground = onBackground,
    surface = surface,
    onSurface = onSurface,
    onSurfaceVariant = onSurfaceVariant
)

@Composable
fun Surface(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) =
    androidx.compose.material3.Surface(modifier) { Box(propagateMinConstraints = true, content = content) }

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip
) = androidx.compose.material3.Text(text, modifier, color, overflow = overflow, maxLines = maxLines, style = style)

@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) =
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier)

@Composable
fun Icon(painter: Painter, contentDescription: String?, modifier: Modifier, tint: Color) =
    androidx.compose.material3.Icon(painter, contentDescription, modifier, tint)

class CardColors internal constructor(val containerColor: Color, val focusedContainerColor: Color)

class CardScale internal constructor(val focusedScale: Float)

class CardShape internal constructor(val shape: Shape)

object CardDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        focusedContainerColor: Color = containerColor
    ) = CardColors(containerColor, focusedContainerColor)

    fun scale(focusedScale: Float = 1.1f) = CardScale(focusedScale)

    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = CardShape(shape)
}

/**
 * Only focus is followed here: tv-material's Card also has a pressed scale and colour, a border
 * and a glow, none of which this draws.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    content: @Composable ColumnScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    androidx.compose.material3.Card(
        onClick = onClick,
        modifier = modifier.scale(if (focused) scale.focusedScale else 1f),
        shape = shape.shape,
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = if (focused) colors.focusedContainerColor else colors.containerColor
        ),
        interactionSource = interactionSource,
        content = content
    )
}

class ButtonColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color
)

object ButtonDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.surface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}

/**
 * No enabled flag, scale, border or glow is taken here, so focus changes only the colours, while
 * tv-material's Button also grows when focused.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = modifier,
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = if (focused) colors.focusedContainerColor else colors.containerColor,
            contentColor = if (focused) colors.focusedContentColor else colors.contentColor
        ),
        interactionSource = interactionSource,
        content = content
    )
}

/**
 * Focus only swaps colours here; tv-material's IconButton also scales up when focused.
 */
@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    androidx.compose.material3.IconButton(
        onClick = onClick,
        modifier = modifier,
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = if (focused) MaterialTheme.colorScheme.onSurface else Color.Transparent,
            contentColor = if (focused) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.onSurface
        ),
        interactionSource = interactionSource
    ) { Box(contentAlignment = Alignment.Center, content = content) }
}

/**
 * Built on Material 3's ListItem, which shows no focus state; tv-material's ListItem changes its
 * colours and scale when focused.
 */
@Composable
fun ListItem(
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable () -> Unit,
    supportingContent: @Composable () -> Unit
) = androidx.compose.material3.ListItem(
    headlineContent = headlineContent,
    modifier = Modifier.selectable(selected = selected, onClick = onClick),
    supportingContent = supportingContent
)

enum class DrawerValue { Closed, Open }

class DrawerState(initialValue: DrawerValue) {
    var currentValue by mutableStateOf(initialValue)
        private set

    fun setValue(drawerValue: DrawerValue) {
        currentValue = drawerValue
    }
}

@Composable
fun rememberDrawerState(initialValue: DrawerValue) = remember { DrawerState(initialValue) }

@Composable
fun NavigationDrawer(
    drawerContent: @Composable (DrawerValue) -> Unit,
    drawerState: DrawerState,
    content: @Composable () -> Unit
) = Row {
    Box(Modifier.onFocusChanged { drawerState.setValue(if (it.hasFocus) DrawerValue.Open else DrawerValue.Closed) }) {
        drawerContent(drawerState.currentValue)
    }
    content()
}

@Composable
fun NavigationDrawerItem(
    selected: Boolean,
    onClick: () -> Unit,
    leadingContent: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (focused) MaterialTheme.colorScheme.primary else Color.Transparent)
            .selectable(selected, interactionSource, null, onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        leadingContent()
        content()
    }
}
