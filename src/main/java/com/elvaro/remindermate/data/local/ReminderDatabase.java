/*
 * Declares the database's two access points, one for reminders and one for reminder actions.
 */
package com.elvaro.remindermate.data.local;

import unnamed.BaseDatabase;
import unnamed.EntrySource;
import unnamed.EntryStore;

public abstract class ReminderDatabase extends BaseDatabase
{
    public abstract EntrySource getReminderDao();

    public abstract EntryStore getReminderActionDao();
}
