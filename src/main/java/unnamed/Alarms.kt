/*
 * Turns reminders into alarms and alarms back into notifications. ReminderScheduler works out the
 * due time and registers a wake-up broadcast keyed by the reminder id. When it fires,
 * ReminderAlarmHandler reads the id and runs TimedDispatch on the IO dispatcher with the app's
 * repository and a fresh ReminderNotifier. ReminderNotifier registers its channel when built,
 * before any notify.
 */
package unnamed

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.elvaro.remindermate.R
import java.time.ZoneId
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

const val REMINDER_ID = "reminderId"

class ReminderScheduler(private val context: Context) {
    // Sets an alarm at the reminder's first occurrence from its time (a weekly rule's start need not fall on one of
    // its days) that reaches ReminderAlarmHandler with the reminder id.
    fun schedule(reminder: Reminder?, unused: Any?, cont: Continuation<Any?>?): Any? {
        if (reminder == null) return Unit
        val intent = Intent(context, ReminderAlarmHandler::class.java).putExtra(REMINDER_ID, reminder.id)
        // The request code is the id as an Int, so scheduling the same reminder again reuses its
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras, and the alarm set below
        // replaces the earlier one.
        val operation = PendingIntent.getBroadcast(context, reminder.id.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Starting one nanosecond early lets the start itself count, since the search looks
        // strictly after. A rule with no occurrence falls back to the start. E.g. a weekend rule
        // starting Monday 09:00 is due Saturday 09:00.
        val due = reminder.nextTime(emptyList(), reminder.dateTime.minusNanos(1))?.time ?: reminder.dateTime
        val at = due.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Below Android 12, exact alarms need no grant. From 12 on, without the grant, the inexact
        // call is used and may fire late. Both wake the device while idle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarms.canScheduleExactAlarms()) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
        } else {
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
        }
        return Unit
    }
}

class ReminderNotifier(private val context: Context) {
    @JvmField val manager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.reminder_channel),
            NotificationManager.IMPORTANCE_HIGH))
    }

    fun show(reminder: Reminder) = manager.notify(reminder.id.toInt(), Notification.Builder(context, CHANNEL)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(reminder.title)
        .setContentText(reminder.description)
        .setAutoCancel(true)
        .build())

    private companion object { const val CHANNEL = "reminders" }
}

class ReminderAlarmHandler : BroadcastReceiver() {
    lateinit var repository: ReminderRepository
    lateinit var notifier: ReminderNotifier
    val notifications get() = notifier
    lateinit var work: Job

    override fun onReceive(context: Context, intent: Intent) {
        repository = AppComponent.of(context).repository
        notifier = ReminderNotifier(context)
        // goAsync keeps the broadcast alive after onReceive returns. The job's completion handler
        // runs on success or failure and finishes it. A missing extra reads as id 0.
        val pending = goAsync()
        work = Coroutines.launch(CoroutineScope(Dispatchers.IO), null, null,
            TimedDispatch(this, intent.getLongExtra(REMINDER_ID, 0L), null, 0), 3)
        work.invokeOnCompletion { pending?.finish() }
    }
}
