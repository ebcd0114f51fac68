package com.elvaro.remindermate

import android.app.Application
import unnamed.AppComponent
import unnamed.ComponentProvider

// The application: holds the app's singleton component.
class ReminderApp : Application(), ComponentProvider {
    val component by lazy { AppComponent(this) }
    override fun generatedComponent(): Any = component
}
