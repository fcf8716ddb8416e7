package com.qualeno.messenger.call

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.push.CallActionReceiver
import com.qualeno.messenger.push.MessengerMessagingService

/**
 * Full-screen incoming call UI started by the call notification (full-screen or content intent)
 * and by [MessengerMessagingService]. Answer hands the call to MainActivity with call_action=answer;
 * Decline goes through [CallActionReceiver]. An intent carrying
 * finish_incoming_call_ui closes it.
 */
class IncomingCallActivity : ComponentActivity() {
    private val callIntent = mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishRequest(intent)) {
            finish()
            return
        }
        IncomingCallPresentation.prepareForIncoming(this)
        callIntent.value = intent
        setContent {
            val current = callIntent.value
            MaterialTheme {
                IncomingCallContent(
                    title = current?.getStringExtra(MessengerMessagingService.EXTRA_CALL_TITLE) ?: "Incoming call",
                    video = current?.getStringExtra(MessengerMessagingService.EXTRA_CALL_MODE) == "video",
                    group = current?.getStringExtra(MessengerMessagingService.EXTRA_CALL_ROOM_MODE) == "sfu",
                    onAnswer = ::answer,
                    onDecline = ::decline,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isFinishRequest(intent)) {
            // A finish for another call leaves this one showing.
            val finishUuid = intent.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID)
            if (finishUuid.isNullOrBlank() || finishUuid == callUuid()) finish()
            return
        }
        setIntent(intent)
        callIntent.value = intent
    }

    override fun onDestroy() {
        IncomingCallPresentation.clearIncomingFlags(this)
        if (isFinishing) IncomingCallInbox.clearOverlay(callUuid())
        super.onDestroy()
    }

    private fun callUuid(): String? =
        callIntent.value?.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID)?.takeIf { it.isNotBlank() }

    private fun answer() {
        val current = callIntent.value ?: return finish()
        val uuid = callUuid() ?: return finish()
        val main = Intent(this, MainActivity::class.java)
        IncomingCallAudio.stop()
        MessengerMessagingService.cancelIncomingCallNotification(this, uuid)
        IncomingCallInbox.clearOverlay(uuid)
        IncomingCallInbox.markAnswerHandoff(uuid)
        startActivity(
            main.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(MessengerMessagingService.EXTRA_CALL_UUID, uuid)
                putExtra(MessengerMessagingService.EXTRA_CALL_ACTION, "answer")
                putExtra(MessengerMessagingService.EXTRA_CALL_MODE, current.getStringExtra(MessengerMessagingService.EXTRA_CALL_MODE))
                putExtra(MessengerMessagingService.EXTRA_CALL_TITLE, current.getStringExtra(MessengerMessagingService.EXTRA_CALL_TITLE))
                putExtra(MessengerMessagingService.EXTRA_CALL_ROOM_MODE, current.getStringExtra(MessengerMessagingService.EXTRA_CALL_ROOM_MODE))
                current.getStringExtra(MessengerMessagingService.EXTRA_CONVERSATION_UUID)?.let {
                    putExtra(MessengerMessagingService.EXTRA_CONVERSATION_UUID, it)
                }
            },
        )
        finish()
    }

    private fun decline() {
        val uuid = callUuid() ?: return finish()
        sendBroadcast(
            Intent(this, CallActionReceiver::class.java).apply {
                action = ACTION_DECLINE_CALL
                putExtra(MessengerMessagingService.EXTRA_CALL_UUID, uuid)
            },
        )
        finish()
    }

    private fun isFinishRequest(intent: Intent?): Boolean =
        intent?.getBooleanExtra(EXTRA_FINISH, false) == true

    companion object {
        const val EXTRA_FINISH = "finish_incoming_call_ui"
        private const val ACTION_DECLINE_CALL = "com.qualeno.messenger.DECLINE_CALL"
    }
}

@androidx.compose.runtime.Composable
private fun IncomingCallContent(
    title: String,
    video: Boolean,
    group: Boolean,
    onAnswer: () -> Unit,
    onDecline: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFF111B21)) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(48.dp))
                Text(title, style = MaterialTheme.typography.headlineMedium, color = Color.White)
                Spacer(Modifier.height(8.dp))
                Text(
                    buildString {
                        append(if (video) "Video call" else "Voice call")
                        if (group) append(" · Group")
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.78f),
                )
            }
            Row(
                modifier = Modifier.padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
            ) {
                Button(
                    onClick = onDecline,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
                ) { Text("Decline") }
                Button(
                    onClick = onAnswer,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366)),
                ) { Text("Answer") }
            }
        }
    }
}
