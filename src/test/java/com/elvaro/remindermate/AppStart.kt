/*
 * Launches MainActivity under Robolectric with TARGET_SCREEN taken from the targetScreen system
 * property, "reminders" by default. It prints the application, activity, root view and view model
 * classes and asserts nothing.
 */
package com.elvaro.remindermate

import android.content.Intent
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The README's start command: launches MainActivity in Robolectric, its host here, and prints what it reached.
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainActivity::class.java).putExtra("TARGET_SCREEN", System.getProperty("targetScreen", "reminders"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("application: " + app.javaClass.name)
        println("activity: " + activity.javaClass.name + ", targetScreen=" + activity.targetScreen.value)
        // The first child of android.R.id.content is the view the activity set as its content; !!
        // fails the run if the frame is missing.
        println("content: " + activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).javaClass.name)
        println("view model: " + activity.viewModel.value.javaClass.name)
    }
}
