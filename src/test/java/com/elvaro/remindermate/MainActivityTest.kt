/*
 * Robolectric tests of MainActivity. Launching styles the system bars, sets one compose content
 * view and registers the view-tree owners. A new intent replaces the target screen. View models
 * get the app's singletons and survive recreation, and the saved-state holder's extras are cleared
 * on destroy.
 */
package com.elvaro.remindermate

import android.content.Intent
import android.view.ViewGroup
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // setup drives the activity through create, start and resume, so each test begins with a
    // visible activity.
    private fun launch(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test fun launchStylesBarsSetsContentAndClearsExtrasOnDestroy() {
        val controller = launch(Intent().putExtra("TARGET_SCREEN", "x"))
        val activity = controller.get()
        val decor = activity.window.decorView as ViewGroup
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Kept from before destroy so its extras can be checked afterwards.
        val holder = activity.componentManager.savedStateHolder!!
        assertTrue(activity.created)
        assertNotNull(holder.extras)
        assertEquals("x", activity.targetScreen.value)
        assertTrue(EdgeToEdgeDefaults.styler is SystemBarStylerApi35)
        // Masks the light-status-bar bit: when set, the status bar uses dark icons.
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, activity.window.insetsController!!.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS)
        for (id in listOf(R.id.view_tree_lifecycle_owner, R.id.view_tree_view_model_store_owner, R.id.view_tree_saved_state_registry_owner))
            assertSame(activity, decor.getTag(id))
        val composeView = content.getChildAt(0) as ComposeContentView
        // ActivityContent ran: it reached the activity's view model.
        assertTrue(activity.viewModel.isInitialized())

        // A second onCreate keeps the same content view and adds no second styler view.
        activity.onCreate(null)
        assertSame(composeView, content.getChildAt(0))
        assertEquals(1, (0 until decor.childCount).count { decor.getChildAt(it).tag is SystemBarStyler })

        controller.pause().stop().destroy()
        assertNull(holder.extras)
    }

    @Test fun newIntentReplacesIntentAndTarget() {
        val controller = launch(Intent().putExtra("TARGET_SCREEN", "x"))
        val activity = controller.get()
        val next = Intent().putExtra("TARGET_SCREEN", "y")
        controller.newIntent(next)
        assertSame(next, activity.intent)
        assertEquals("y", activity.targetScreen.value)
        // An intent without the extra sets the target screen to null.
        controller.newIntent(Intent())
        assertNull(activity.targetScreen.value)
    }

    @Test fun viewModelsAreBuiltWithAppObjectsAndRetained() {
        // The reminderId extra is expected to reach ReminderViewModel.reminderId.
        val controller = launch(Intent().putExtra("reminderId", 7L))
        val activity = controller.get()
        assertTrue(activity.viewModel.value is MainViewModel)
        // A new provider is built on each call, so a repeated instance can only come from the
        // view-model store.
        fun provider(a: MainActivity) = ProviderFactoryHelper(a.viewModelStore(), a.defaultViewModelFactory, a.creationExtras())
        val reminder = provider(activity).get(ReminderViewModel::class) as ReminderViewModel
        val backup = provider(activity).get(BackupViewModel::class) as BackupViewModel
        val app = AppComponent.of(activity)
        assertEquals(7L, reminder.reminderId)
        assertSame(app.repository, reminder.repository)
        assertSame(app.settings, reminder.settings)
        assertSame(app.backup, backup.reader)
        assertSame(app.scheduler, backup.scheduler)

        // recreate builds a new activity, as on a configuration change; the retained store hands
        // back the same ReminderViewModel.
        controller.recreate()
        val recreated = controller.get()
        assertNotSame(activity, recreated)
        assertSame(reminder, provider(recreated).get(ReminderViewModel::class))
        assertNotNull(recreated.componentManager.savedStateHolder!!.extras)
    }
}
