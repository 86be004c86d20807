package com.evvonia.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evvonia.desktop.session.Credentials

/** Server, username and password, starting from the remembered account when there is one. */
@Composable
fun LoginScreen(controller: AppController) {
    // Read once as the screen opens: the getter reads the session file, and typing recomposes.
    val saved = remember { controller.savedCredentials }
    var server by rememberSaveable { mutableStateOf(saved?.serverUrl.orEmpty()) }
    var username by rememberSaveable { mutableStateOf(saved?.username.orEmpty()) }
    var password by rememberSaveable { mutableStateOf(saved?.password.orEmpty()) }
    var remember by rememberSaveable { mutableStateOf(saved != null) }
    // Editing any field clears the last error.
    fun edited(set: (String) -> Unit): (String) -> Unit = { set(it); controller.dismissError() }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("BOX SEATS", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text("Sign in to your panel", color = MaterialTheme.colorScheme.onSurfaceVariant)
            OutlinedTextField(
                server, edited { server = it }, Modifier.fillMaxWidth(),
                label = { Text("Server URL") }, placeholder = { Text("http://panel.example:8080") }, singleLine = true,
            )
            OutlinedTextField(
                username, edited { username = it }, Modifier.fillMaxWidth(),
                label = { Text("Username") }, singleLine = true,
            )
            OutlinedTextField(
                password, edited { password = it }, Modifier.fillMaxWidth(),
                label = { Text("Password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = remember, onCheckedChange = { remember = it })
                Text("Remember me")
            }
            controller.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { controller.signIn(Credentials(server, username, password), remember) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Sign in") }
        }
    }
}
