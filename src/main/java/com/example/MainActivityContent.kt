/*
 * Holds the fixed Indonesian-language UI pieces for the main screen as composable lambdas: a
 * permission-button label, the camera-permission dialog title and text, a version badge, the
 * start-exam button content and a panel of exam rules. Each value is a lambda, not a called
 * function, so callers hand it directly to a layout slot and Compose runs it there. Receiver types
 * fix where each piece can go: RowScope pieces fit row-based slots, and the notes panel needs a
 * ColumnScope.
 */
package com.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable content used by the MainActivity screens.
internal object MainActivityContent {
  /**
   * The RowScope receiver lets this lambda be passed straight to a slot that expects RowScope
   * content, such as a Material 3 Button's content.
   */
  internal val grantPermissionLabel: @Composable RowScope.() -> Unit = {
    Text("Berikan Izin")
  }

  /**
   * Title and text lambdas take no receiver, so they fit plain composable slots such as a dialog's
   * title and text parameters.
   */
  internal val permissionDialogTitle: @Composable () -> Unit = {
    Text("Izin Kamera Wajib", fontWeight = FontWeight.Bold)
  }

  internal val permissionDialogText: @Composable () -> Unit = {
    Text("Aplikasi Exam Browser mewajibkan akses kamera untuk pemantauan wajah AI secara offline selama ujian. Tanpa izin kamera, Anda tidak dapat memulai ujian.\n\nPrivasi Anda aman, tidak ada data yang disimpan atau dikirim ke server.")
  }

  /**
   * The padding sits inside the text, and onPrimaryContainer is the Material 3 colour meant for a
   * primaryContainer background, so the badge reads well only on that surface.
   */
  internal val versionBadge: @Composable () -> Unit = {
    Text(
        text = "Versi 1.2 (Fitur & Keamanan Terbaru)",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
  }

  /**
   * The icon has a null contentDescription, so accessibility services read only the label; the 8dp
   * spacer separates icon and label within the caller's row.
   */
  internal val startExamButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text("MULAI UJIAN", fontWeight = FontWeight.Bold)
  }

  /**
   * The panel draws its own padded Column, so its items stack vertically whatever the caller's
   * column arrangement is.
   */
  internal val importantNotes: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
      // Centring vertically keeps the icon level with the heading's taller titleMedium text.
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "Info",
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Catatan Penting:",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
      }
      Spacer(Modifier.height(12.dp))
      NoteItem("1. Aplikasi tidak bisa dijalankan pada perangkat yang sudah di root.")
      NoteItem("2. Aplikasi tidak dapat dijalankan pada emulator android.")
      NoteItem(
          "3. Jika ditengah ujian anda memaksa membuka kunci layar, maka aplikasi akan menutup paksa dan ujian tidak dapat dilanjutkan. Nilai tidak tersimpan.",
      )
      NoteItem("4. Laporkan kepada pengawas jika menemukan kesulitan.")
      // Notes 5 and 6 use bold type and the theme's error colour so they stand out from the plain
      // notes.
      NoteItem(
          "5. 30 DETIK TIDAK MENATAP LAYAR UJIAN MAKA UJIAN AKAN DIBATALKAN KARNA TERINDIKASI CURANG.",
          fontWeight = FontWeight.Bold,
          color = MaterialTheme.colorScheme.error,
      )
      NoteItem(
          "6. JANGAN MENEKAN TOMBOL POWER (MEMATIKAN LAYAR) SAAT UJIAN. MEMATIKAN LAYAR AKAN MEMICU ALARM KERAS KECURANGAN DAN UJIAN AKAN DIBATALKAN.",
          fontWeight = FontWeight.Bold,
          color = MaterialTheme.colorScheme.error,
      )
      // This extra gap sets the unnumbered privacy note apart from the numbered list above it.
      Spacer(Modifier.height(8.dp))
      NoteItem(
          text = "Privasi Keamanan: Izin kamera hanya digunakan untuk pemantauan wajah AI secara offline (lokal) selama ujian berlangsung. Tidak ada satupun foto atau video yang direkam, disimpan, maupun dikirim ke server luar.",
          color = MaterialTheme.colorScheme.primary,
      )
    }
  }
}
