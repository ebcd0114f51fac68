/*
 * Supplies the concrete reminder database. Each of the two access objects is built lazily on the
 * first getter call and reused after that. It also provides the setup hooks the base database
 * calls: table tracking, the open delegate, and migration and converter sets, which are empty
 * here.
 */
package com.elvaro.remindermate.data.local;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.DaoCreator;
import unnamed.EntrySource;
import unnamed.EntryStore;
import unnamed.OpenDelegate;
import unnamed.ReminderOpenDelegate;
import unnamed.TableTracker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ReminderDatabase_Impl extends ReminderDatabase {
    // The getters below cast each lazy's value, so the index given to each DaoCreator must produce
    // the matching type: 1 for the reminder source and 0 for the action store.
    public final Lazy reminderDaoLazy = LazyKt.lazy(new DaoCreator(this, 1));
    public final Lazy reminderActionDaoLazy = LazyKt.lazy(new DaoCreator(this, 0));

    @Override
    public final TableTracker createTableTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        // Tracks exactly the "reminders" and "reminder_actions" tables; there are no shadow tables
        // or views, so both maps stay empty.
        return new TableTracker(this, shadowTablesMap, viewTables, "reminders", "reminder_actions");
    }

    @Override
    public final List createAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        // No automatic migrations exist, so a fresh empty list is returned on each call.
        return new ArrayList();
    }

    @Override
    public final OpenDelegate createOpenDelegate() {
        return new ReminderOpenDelegate(this);
    }

    @Override
    public final Set getAutoMigrationSpecClasses() {
        return new LinkedHashSet();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverterClasses() {
        LinkedHashMap typeConverterClasses = new LinkedHashMap();
        // Both access types map to empty lists, meaning neither requires any type converter.
        typeConverterClasses.put(Reflection.getOrCreateKotlinClass(EntrySource.class), CollectionsKt.emptyList());
        typeConverterClasses.put(Reflection.getOrCreateKotlinClass(EntryStore.class), CollectionsKt.emptyList());
        return typeConverterClasses;
    }

    @Override
    public final EntrySource getReminderDao() {
        return (EntrySource) this.reminderDaoLazy.getValue();
    }

    @Override
    public final EntryStore getReminderActionDao() {
        return (EntryStore) this.reminderActionDaoLazy.getValue();
    }
}
