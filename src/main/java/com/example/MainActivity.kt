/*
 * Shows a start screen with the app icon, name, version badge, notes card and start button, and
 * replaces it with ExamScreen once the exam begins. MainContent keeps two remembered flags.
 * examStarted switches the whole content to ExamScreen, and showPermissionDialog overlays a dialog
 * asking for CAMERA. The start button checks the permission first: with it the exam starts at
 * once, and without it the dialog opens. The dialog's button launches the system request, and only
 * a granted result sets the flags. The slot contents come from MainActivityContent, and NoteItem
 * styles each line of the notes.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.ui.ExamScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity itself is passed down so that MainContent can check the camera permission
        // against it at the moment the button is pressed.
        setContent { MaterialTheme { MainContent(this) } }
    }
}

/**
 * Read on each press rather than once, so a grant made while the start screen is open is seen on
 * the next press.
 */
private fun ComponentActivity.hasCameraPermission() =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

@Composable
private fun MainContent(activity: ComponentActivity) {
    // Both flags are held with remember, not rememberSaveable, so they survive recomposition but
    // start again at false if the activity is recreated.
    var examStarted by remember { mutableStateOf(false) }
    var showPermissionDialog by remember { mutableStateOf(false) }
    // The face watch needs the camera, so the exam starts only once CAMERA is granted.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // On a refusal neither flag changes, so the dialog stays open and its button can ask
            // again.
            showPermissionDialog = false
            examStarted = true
        }
    }

    // The early return skips the start column and the dialog, so the exam screen is the only
    // content once started; nothing here sets examStarted back to false.
    if (examStarted) {
        ExamScreen(Modifier.fillMaxSize())
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so its description is null and screen readers skip it.
        Image(
            painter = painterResource(R.drawable.exam_browser_icon_1789712054772),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        // RoundedCornerShape(50) is a percentage, so the corners are half the height and the badge
        // becomes a pill; primaryContainer is the background the badge's text colour needs.
        Surface(
            color = MaterialTheme.colorScheme.primaryContainer,
            shape = RoundedCornerShape(50),
            content = MainActivityContent.versionBadge,
        )
        Spacer(Modifier.height(24.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = MainActivityContent.importantNotes,
        )
        Spacer(Modifier.height(24.dp))
        // With the permission already granted the exam starts straight away; otherwise only the
        // dialog opens, and the request waits for its button.
        Button(
            onClick = { if (activity.hasCameraPermission()) examStarted = true else showPermissionDialog = true },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            content = MainActivityContent.startExamButtonContent,
        )
    }

    // Drawn after the column, so it overlays the start screen; dismissing it only hides it, and a
    // later press of the start button opens it again.
    if (showPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            confirmButton = {
                Button(
                    onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                    content = MainActivityContent.grantPermissionLabel,
                )
            },
            title = MainActivityContent.permissionDialogTitle,
            text = MainActivityContent.permissionDialogText,
        )
    }
}

/**
 * One line of the notes card, bodyMedium with 4 dp above and below; the weight and colour defaults
 * are overridden for the warning notes and the privacy note.
 */
@Composable
fun NoteItem(
    text: String,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = MaterialTheme.colorScheme.onSurface,
) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 4.dp),
        color = color,
        fontWeight = fontWeight,
        style = MaterialTheme.typography.bodyMedium,
    )
}
