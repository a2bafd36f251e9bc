package com.example.studypal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.studypal.focus.DistractedItem
import com.example.studypal.focus.DistractionType
import com.example.studypal.focus.FocusSessionRecord

@Composable
fun DistractionLogDialog(
    record: FocusSessionRecord,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("🛡️ Distraction Log", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(
                    text = "📚 ${record.subjectName}",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(text = "⏱️ Duration: ${record.formattedDuration}", fontSize = 12.sp)
                Text(
                    text = "🕒 ${record.getFormattedStartTime()} – ${record.getFormattedEndTime()}",
                    fontSize = 12.sp
                )
                Text(
                    text = if (record.completedNormally) "✅ Completed normally" else "⏹ Stopped early",
                    color = if (record.completedNormally) Color(0xFF2E7D32) else Color(0xFFE65100),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Total distractions: ${record.totalDistractions}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                for ((type, count) in listOf(
                    DistractionType.CALL to record.callsCount,
                    DistractionType.MESSAGE to record.messagesCount,
                    DistractionType.ALARM to record.alarmsCount,
                    DistractionType.NOTIFICATION to record.otherNotificationsCount
                )) {
                    Text(text = "${type.emoji} ${type.displayName}: $count", fontSize = 12.sp)
                }

                Spacer(Modifier.height(10.dp))
                if (record.distractions.isEmpty()) {
                    Text(
                        text = "No distractions were recorded 🎉",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                } else {
                    val logItems: List<Any?> = record.distractions
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 240.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        items(
                            count = logItems.size,
                            key = DistractionLogItemKey(
                                { (it as DistractedItem).id },
                                logItems
                            ),
                            contentType = DistractionLogItemContentType(
                                DistractionLogNoContentType,
                                logItems
                            ),
                            itemContent = { index ->
                                DistractionLogItemContent(logItems)
                                    .invoke(this, index)
                            }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close")
            }
        }
    )
}

@Composable
fun DistractionItemCard(item: DistractedItem) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = item.type.emoji, fontSize = 18.sp)
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.appName,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = item.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
                Text(
                    text = item.text,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 2
                )
            }
            Spacer(Modifier.width(6.dp))
            Text(
                text = item.getTimestampFormatted(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp
            )
        }
    }
}
