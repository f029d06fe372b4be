/*
 * Draws a dimmed full-screen overlay holding a "Video Quality" list, with an Auto button first and
 * then one button per entry of qualityLevels. Pressing a button passes either -1 or the pair's
 * first value to onQualitySelected and then calls onClose, so the caller applies the choice and
 * the menu also asks to be dismissed. The list state, the coroutine scope and the focus requesters
 * are shared by the first and last buttons, which wrap D-pad focus by scrolling before requesting
 * focus.
 */
package com.dorbevia.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.dorbevia.tv.ui.theme.RedNaija
import kotlinx.coroutines.launch

/**
 * Each pair is (value reported back, label shown). The value need not match the list position:
 * with [(2, "1080p"), (0, "480p")], "480p" sits in slot 2 but reports 0.
 */
@Composable
fun PlayerSettingsMenu(
    qualityLevels: List<Pair<Int, String>>,
    currentQualityIndex: Int, // -1 means Auto
    onQualitySelected: (Int) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Slot 0 belongs to the Auto entry and slot i+1 to qualityLevels[i]. For example, three levels
    // give four requesters, and the last level uses slot 3. A new number of levels gives new
    // requesters.
    val focusRequesters = remember(qualityLevels.size) { List(qualityLevels.size + 1) { FocusRequester() } }
    // The key handlers use this state to scroll, so the target row is laid out before its
    // requester is asked for focus.
    val state = rememberTvLazyListState()
    // scrollToItem suspends and key handlers cannot suspend, so the wrap logic runs in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(48.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.width(300.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Video Quality",
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(16.dp))

            TvLazyColumn(
                state = state,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Auto is always lazy item 0, which is why both wrap paths can reach it with
                // scrollToItem(0).
                item {
                    Button(
                        onClick = {
                            onQualitySelected(-1)
                            onClose()
                        },
                        colors = ButtonDefaults.colors(
                            containerColor = if (currentQualityIndex == -1) RedNaija else MaterialTheme.colorScheme.surface,
                            contentColor = Color.White,
                            focusedContainerColor = RedNaija,
                            focusedContentColor = Color.White
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequesters[0])
                            .onKeyEvent {
                                // Up from the first entry wraps around to the last one
                                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp) {
                                    // The scroll comes first because the lazy column may not have
                                    // composed the last row yet, and until then its requester is
                                    // not attached to any node.
                                    scope.launch {
                                        // With no quality levels, size is 0, so Up scrolls to Auto
                                        // itself and keeps focus there.
                                        state.scrollToItem(qualityLevels.size)
                                        focusRequesters[qualityLevels.size].requestFocus()
                                    }
                                    // Returning true consumes Up, so default focus search does not
                                    // also move. Every other key returns false and keeps normal
                                    // handling.
                                    true
                                } else false
                            }
                    ) {
                        Text(text = "Auto")
                    }
                }

                // index is the list position used for focus slots and wrapping, while qualityIndex
                // is what gets reported and compared.
                items(qualityLevels.size) { index ->
                    val (qualityIndex, qualityName) = qualityLevels[index]
                    // The highlight comes from comparing currentQualityIndex with qualityIndex. If
                    // two pairs share a value, both buttons are highlighted.
                    Button(
                        onClick = {
                            onQualitySelected(qualityIndex)
                            onClose()
                        },
                        colors = ButtonDefaults.colors(
                            containerColor = if (currentQualityIndex == qualityIndex) RedNaija else MaterialTheme.colorScheme.surface,
                            contentColor = Color.White,
                            focusedContainerColor = RedNaija,
                            focusedContentColor = Color.White
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequesters[index + 1])
                            .onKeyEvent {
                                // Down from the last entry wraps around to the first one
                                if (it.type == KeyEventType.KeyDown &&
                                    it.key == Key.DirectionDown &&
                                    index == qualityLevels.lastIndex
                                ) {
                                    // Only the last row consumes Down. Earlier rows return false,
                                    // so ordinary focus movement takes them to the next button.
                                    scope.launch {
                                        // Scrolling back to the top makes sure the Auto row is
                                        // composed, and its requester attached, before slot 0 is
                                        // focused.
                                        state.scrollToItem(0)
                                        focusRequesters[0].requestFocus()
                                    }
                                    true
                                } else false
                            }
                    ) {
                        Text(text = qualityName)
                    }
                }
            }
        }
    }
}
