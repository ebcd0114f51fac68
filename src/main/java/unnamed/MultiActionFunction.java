/*
 * Bundles thirty unrelated small functions into one Function1. The kind passed at construction
 * chooses which body invoke runs, and it also fixes what type the argument must be, since each
 * case casts it directly and a mismatch raises ClassCastException. The bodies hide selection
 * handles or toolbars, find text-processing activities, build a keyframe schedule, restore saved
 * state and text styles, read and clear the reminders and reminder_actions tables over an
 * SqlConnection, and produce preset Recurrence values. Any throwable from a case leaves through
 * rethrow unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class MultiActionFunction implements Function1 {
    /**
     * Fixed selector for invoke; values 0 to 28 have their own case and any other value falls to
     * the default case.
     */
    public final int kind;

    public MultiActionFunction(final int kind, final Object o) {
        this.kind = kind;
    }

    public MultiActionFunction(final int kind) {
        this.kind = kind;
    }

    // Each kind selects a separate small function body sharing this class.
    @Override
    public final Object invoke(final Object o) {
        try {
            final Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0: {
                    final SelectionUiState state = (SelectionUiState) o;
                    // Handle visibility changes only while the state reports active; an inactive
                    // state is left as is and Unit is returned.
                    if (state.isActive()) {
                        state.setHandleVisible(false);
                    }
                    return unit;
                }
                // Cases 1 and 2 both clear toolbar visibility, again only for an active state.
                case 1: {
                    final SelectionUiState state = (SelectionUiState) o;
                    if (state.isActive()) {
                        state.setToolbarVisible(false);
                    }
                    return unit;
                }
                case 2: {
                    final SelectionUiState state = (SelectionUiState) o;
                    if (state.isActive()) {
                        state.setToolbarVisible(false);
                    }
                    return unit;
                }
                case 3:
                    // Returns the negated selection as a boxed Boolean rather than Unit.
                    return !((SelectableItem) o).isSelected();
                case 4:
                    // Ignores the argument and returns Unit.
                    return unit;
                case 5: {
                    final AttachedView view = (AttachedView) o;
                    // A detached view is left alone; refresh runs only once the view is attached
                    // to a window.
                    if (view.isAttachedToWindow()) {
                        view.refresh();
                    }
                    return unit;
                }
                case 6:
                    // Returns an empty list, ignoring the argument.
                    return CollectionsKt.emptyList();
                case 7: {
                    final Context context = (Context) o;
                    // Queries activities that accept a PROCESS_TEXT intent for plain text, with no
                    // extra query flags.
                    final List<ResolveInfo> list = context.getPackageManager()
                            .queryIntentActivities(new Intent().setAction("android.intent.action.PROCESS_TEXT")
                            .setType("text/plain"), 0);
                    // Sized to the query result; only handlers that pass the checks below are
                    // added, and they keep the query order.
                    final ArrayList<ResolveInfo> handlers = new ArrayList<>(list.size());
                    final int size = list.size();
                    for (int i = 0; i < size; i++) {
                        final ResolveInfo info = list.get(i);
                        // Other apps' handlers must be exported and, if protected, permitted.
                        if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                            final ActivityInfo activityInfo = info.activityInfo;
                            if (!activityInfo.exported) {
                                continue;
                            }
                            final String permission = activityInfo.permission;
                            // Activities in this app's own package skip both the exported and
                            // permission checks.
                            if (permission != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                        }
                        handlers.add(info);
                    }
                    return handlers;
                }
                case 8: {
                    final KeyframeConfig config = (KeyframeConfig) o;
                    // A 6000 ms timeline in 1500 ms steps, each step raising the value by 90. For
                    // example, the value reaches 90 at 300 ms and stays there until 1500 ms, then
                    // reaches 360 at 4800 ms and stays there until 6000 ms.
                    config.durationMillis = 6000;
                    final Float quarter = 90.0F;
                    // Only the 300 ms keyframe has its easing set here.
                    config.at(quarter, 300).easing = EasingCurves.DEFAULT;
                    config.at(quarter, 1500);
                    final Float half = 180.0F;
                    config.at(half, 1800);
                    config.at(half, 3000);
                    final Float threeQuarters = 270.0F;
                    config.at(threeQuarters, 3300);
                    config.at(threeQuarters, 4500);
                    final Float full = 360.0F;
                    config.at(full, 4800);
                    config.at(full, 6000);
                    return unit;
                }
                case 9: {
                    final PropertyReceiver receiver = (PropertyReceiver) o;
                    final RoleKind role = RoleKind.ITEM;
                    final PropertyKey key = PropertyKeys.ROLE;
                    // Sets the receiver's ROLE property to ITEM.
                    receiver.set(key, role);
                    return unit;
                }
                case 10: {
                    final MutableValue value = (MutableValue) o;
                    ParcelableMutableState state;
                    // Only a PolicyState can become a ParcelableMutableState; anything else makes
                    // throwIllegalArgument raise IllegalArgumentException.
                    if (value instanceof PolicyState) {
                        final PolicyState policyState = (PolicyState) value;
                        Object saved;
                        // A null value stays null; any other value is converted by valueSaver's
                        // transform and then paired with the state's own mutation policy.
                        if (policyState.getValue() != null) {
                            final Object current = policyState.getValue();
                            saved = StateSavers.valueSaver.transform.invoke(current);
                        } else {
                            saved = null;
                        }
                        final MutationPolicy policy = policyState.getPolicy();
                        state = new ParcelableMutableState(saved, policy);
                    } else {
                        Intrinsics.throwIllegalArgument("Failed requirement.");
                        state = null;
                    }
                    return state;
                }
                case 11: {
                    final SqlConnection connection = (SqlConnection) o;
                    // Reads all reminder_actions rows into TimedEntry objects; the column indexes
                    // are resolved by name once before stepping, not once per row.
                    final SqlStatement statement = connection.prepare("SELECT * FROM reminder_actions");
                    final ArrayList<TimedEntry> list;
                    try {
                        final int reminderIdIndex = StatementUtils.getColumnIndexOrThrow(statement, "reminderId");
                        final int originalIndex = StatementUtils.getColumnIndexOrThrow(statement, "originalScheduledTime");
                        final int typeIndex = StatementUtils.getColumnIndexOrThrow(statement, "type");
                        final int rescheduledIndex = StatementUtils.getColumnIndexOrThrow(statement, "rescheduledTime");
                        list = new ArrayList<>();
                        // Each step moves to the next row, so entries come out in result order.
                        while (statement.step()) {
                            final long reminderId = statement.getLong(reminderIdIndex);
                            // originalScheduledTime is required: a SQL NULL, or text that
                            // Converters maps to null, ends the read with IllegalStateException,
                            // while rescheduledTime may stay null.
                            final LocalDateTime originalScheduledTime = Converters.toLocalDateTime(statement.isNull(originalIndex) ? null : statement.getText(originalIndex));
                            if (originalScheduledTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
                            }
                            final EntryStatus type = ReminderConverters.toActionType(statement.getText(typeIndex));
                            final LocalDateTime rescheduledTime = Converters.toLocalDateTime(statement.isNull(rescheduledIndex) ? null : statement.getText(rescheduledIndex));
                            list.add(new TimedEntry(reminderId, originalScheduledTime, type, rescheduledTime));
                        }
                    } finally {
                        statement.close();
                    }
                    return list;
                }
                case 12: {
                    final SqlConnection connection = (SqlConnection) o;
                    final SqlStatement statement = connection.prepare("DELETE FROM reminder_actions");
                    try {
                        // A single step runs the DELETE; the statement is closed afterwards even
                        // if step throws.
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return unit;
                }
                case 13: {
                    final SqlConnection connection = (SqlConnection) o;
                    final SqlStatement statement = connection.prepare("SELECT * FROM reminders");
                    final ArrayList<Occurrence> list;
                    try {
                        // Follows the same pattern as the reminder_actions read, here building
                        // Occurrence objects from the reminders table.
                        final int idIndex = StatementUtils.getColumnIndexOrThrow(statement, "id");
                        final int titleIndex = StatementUtils.getColumnIndexOrThrow(statement, "title");
                        final int descriptionIndex = StatementUtils.getColumnIndexOrThrow(statement, "description");
                        final int startIndex = StatementUtils.getColumnIndexOrThrow(statement, "startDateTime");
                        final int recurrenceIndex = StatementUtils.getColumnIndexOrThrow(statement, "recurrence");
                        list = new ArrayList<>();
                        while (statement.step()) {
                            final long id = statement.getLong(idIndex);
                            final String title = statement.getText(titleIndex);
                            // description and recurrence are read as nullable; title is read
                            // without a null check.
                            final String description = statement.isNull(descriptionIndex) ? null : statement.getText(descriptionIndex);
                            final LocalDateTime startDateTime = Converters.toLocalDateTime(statement.isNull(startIndex) ? null : statement.getText(startIndex));
                            if (startDateTime == null) {
                                throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.");
                            }
                            String recurrenceJson;
                            if (statement.isNull(recurrenceIndex)) {
                                recurrenceJson = null;
                            } else {
                                recurrenceJson = statement.getText(recurrenceIndex);
                            }
                            Recurrence recurrence;
                            if (recurrenceJson != null) {
                                final Json json = Json.Default;
                                // Non-null recurrence text is parsed as JSON with a nullable
                                // Recurrence serializer, so a JSON null literal also gives null.
                                recurrence = (Recurrence) json.decodeFromString((KSerializer) BuiltinSerializersKt.getNullable(Recurrence.Companion.serializer()), recurrenceJson);
                            } else {
                                recurrence = null;
                            }
                            list.add(new Occurrence(id, title, description, startDateTime, recurrence));
                        }
                    } finally {
                        statement.close();
                    }
                    return list;
                }
                case 14: {
                    final SqlConnection connection = (SqlConnection) o;
                    // Clears reminders the same way case 12 clears reminder_actions.
                    final SqlStatement statement = connection.prepare("DELETE FROM reminders");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return unit;
                }
                case 15:
                    // Returns null whatever the argument is.
                    return null;
                case 16:
                    // Cases 16 to 23 build preset Recurrence values; only the WEEKLY ones carry a
                    // day set.
                    return new Recurrence(Frequency.MINUTE, 0, null, 14);
                case 17:
                    return new Recurrence(Frequency.HOURLY, 0, null, 14);
                case 18:
                    return new Recurrence(Frequency.DAILY, 0, null, 14);
                case 19: {
                    final Set weekdays = Recurrence.weekdays;
                    // Uses the shared weekdays set; case 20 does the same with weekend.
                    return new Recurrence(Frequency.WEEKLY, 0, weekdays, 10);
                }
                case 20: {
                    final Set weekend = Recurrence.weekend;
                    return new Recurrence(Frequency.WEEKLY, 0, weekend, 10);
                }
                case 21: {
                    final DayOfWeek day = (DayOfWeek) o;
                    // A weekly recurrence limited to the single day passed in.
                    final Set days = SetsKt.setOf(day);
                    return new Recurrence(Frequency.WEEKLY, 0, days, 10);
                }
                case 22:
                    return new Recurrence(Frequency.MONTHLY, 0, null, 14);
                case 23:
                    return new Recurrence(Frequency.YEARLY, 0, null, 14);
                case 24:
                    // Throws AbortSignal on every call instead of returning.
                    throw new AbortSignal(0);
                case 25: {
                    final Map map = (Map) o;
                    // Wraps the restored map in a RestoredStateRegistry.
                    return new RestoredStateRegistry(map);
                }
                case 26:
                    // Identity: returns the argument unchanged.
                    return o;
                case 27: {
                    final List list = (List) o;
                    final Function1 restore = TextSavers.styleSaver.transform;
                    final Boolean none = Boolean.FALSE;
                    // Expects a list of at least four entries, one per style slot. Boolean.FALSE
                    // or null in a slot means no style; anything else is restored by styleSaver's
                    // transform. For example, [FALSE, s, null, t] gives (null, restored s, null,
                    // restored t).
                    final Object first = list.get(0);
                    final StyleSpec firstStyle = Intrinsics.areEqual(first, none) || first == null ? null : (StyleSpec) restore.invoke(first);
                    final Object second = list.get(1);
                    final StyleSpec secondStyle = Intrinsics.areEqual(second, none) || second == null ? null : (StyleSpec) restore.invoke(second);
                    final Object third = list.get(2);
                    final StyleSpec thirdStyle = Intrinsics.areEqual(third, none) || third == null ? null : (StyleSpec) restore.invoke(third);
                    final Object fourth = list.get(3);
                    final StyleSpec fourthStyle = Intrinsics.areEqual(fourth, none) || fourth == null ? null : (StyleSpec) restore.invoke(fourth);
                    return new LinkStyleSet(firstStyle, secondStyle, thirdStyle, fourthStyle);
                }
                case 28: {
                    final List list = (List) o;
                    // Index 1 holds the saved annotation list (FALSE or null meaning none) and
                    // index 0 holds the plain text.
                    final Object saved = list.get(1);
                    final SaverEntry saver = TextSavers.listSaver;
                    final List items = Intrinsics.areEqual(saved, Boolean.FALSE) || saved == null ? null : (List) saver.transform.invoke(saved);
                    final String text = (String) list.get(0);
                    // AnnotatedText takes the list before the text, the reverse of their order in
                    // the saved list.
                    return new AnnotatedText(items, text);
                }
                default: {
                    // Unboxes the Integer argument; a null argument throws NullPointerException.
                    final int mask = (Integer) o;
                    return new DecorationMask(mask);
                }
            }
        } catch (final Throwable thrown) {
            // Checked and unchecked throwables alike propagate as the same object; nothing is
            // wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the statement API without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
