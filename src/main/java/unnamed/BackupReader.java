/*
 * A coroutine body whose label picks one of five unrelated jobs. Label 0 reads a backup through
 * the content resolver and gunzips it, or reads it as plain UTF-8 text. It then decodes it as
 * BackupData, or else as a legacy note list that it converts itself. Label 1 swaps a job into a
 * JobSlot, label 2 compares version numbers, label 3 runs a lambda on the scope's event loop and
 * blocks for its result, and label 4 stores a setting's name in preferences. invoke builds a fresh
 * instance through create, which carries the label and argument and keeps the receiver as source,
 * then runs invokeSuspend on it.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class BackupReader extends SuspendLambdaBase implements ComposeLambda2 {
    /**
     * Selects the body that invoke, create and invokeSuspend run; it is fixed per instance, so one
     * instance always does the same job.
     */
    public final int label;
    /**
     * For label 0 this is the BackupRestore that holds the context and the Json instance; for
     * labels 1 to 4 it is the receiver that create copies in.
     */
    public Object source;
    /**
     * Per-label input: the Uri, the JobSlot, a version marker read as NumberedVersion, the lambda,
     * or the SettingValue, as each body casts it.
     */
    public final Object argument;

    /**
     * Builds a label 0 instance; source is set here because create for label 0 ignores the
     * receiver and reuses this BackupRestore.
     */
    public BackupReader(BackupRestore source, Uri uri, Continuation completion) {
        super(2, completion);
        this.label = 0;
        this.source = source;
        this.argument = uri;
    }

    /**
     * Builds an instance for labels 1 to 4; source stays null until create assigns the receiver.
     */
    public BackupReader(Object argument, Continuation completion, int label) {
        super(2, completion);
        this.label = label;
        this.argument = argument;
    }

    /**
     * Each call casts p2 to the completion, builds a fresh instance with create and runs it, so no
     * state carries over between calls. The receiver casts only check its type, and label 0's
     * create drops the receiver. Label 4 discards the body's result and returns Unit.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        int label = this.label;
        Unit unit = Unit.INSTANCE;
        switch (label) {
            case 0: {
                CoroutineScope receiver = (CoroutineScope) p1;
                Continuation completion = (Continuation) p2;
                return ((BackupReader) create(completion, receiver)).invokeSuspend(unit);
            }
            case 1: {
                CoroutineScope receiver = (CoroutineScope) p1;
                Object completion = p2;
                return ((BackupReader) create((Continuation) completion, receiver)).invokeSuspend(unit);
            }
            case 2: {
                VersionMarker receiver = (VersionMarker) p1;
                Object completion = p2;
                return ((BackupReader) create((Continuation) completion, receiver)).invokeSuspend(unit);
            }
            case 3: {
                CoroutineScope receiver = (CoroutineScope) p1;
                Object completion = p2;
                return ((BackupReader) create((Continuation) completion, receiver)).invokeSuspend(unit);
            }
            default: {
                MutablePreferences receiver = (MutablePreferences) p1;
                Object completion = p2;
                ((BackupReader) create((Continuation) completion, receiver)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * Copies label and argument into a new instance with the given completion. Labels 1 to 4 keep
     * the receiver in source, where invokeSuspend reads it; label 0 passes on this instance's
     * BackupRestore instead.
     */
    @Override
    public final Continuation create(Continuation completion, Object value) {
        int label = this.label;
        Object argument = this.argument;
        switch (label) {
            case 0:
                return new BackupReader((BackupRestore) this.source, (Uri) argument, completion);
            case 1: {
                BackupReader backupReader = new BackupReader((JobSlot) argument, completion, 1);
                backupReader.source = value;
                return backupReader;
            }
            case 2: {
                BackupReader backupReader = new BackupReader((VersionMarker) argument, completion, 2);
                backupReader.source = value;
                return backupReader;
            }
            case 3: {
                BackupReader backupReader = new BackupReader((ComposeLambda2) argument, completion, 3);
                backupReader.source = value;
                return backupReader;
            }
            default: {
                BackupReader backupReader = new BackupReader((SettingValue) argument, completion, 4);
                backupReader.source = value;
                return backupReader;
            }
        }
    }

    /**
     * No body suspends: each runs to the end and returns its value directly. Any throwable,
     * including checked ones from the stream reads, leaves through sneakyThrow without being
     * wrapped.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int label = this.label;
            boolean flag = false;
            Object value = null;
            Object argument = this.argument;
            switch (label) {
                case 0: {
                    // Rethrows the failure if the incoming result carries one, before any work
                    // starts.
                    ResultKt.throwOnFailure(result);
                    BackupRestore backupRestore = (BackupRestore) this.source;
                    // The resolver may return null for the Uri; bytes then stay null and the body
                    // returns null instead of BackupData.
                    InputStream inputStream =
                            backupRestore.context.getContentResolver().openInputStream((Uri) argument);
                    byte[] bytes;
                    if (inputStream != null) {
                        try {
                            // Starts with room for whichever is larger, the default buffer size or
                            // the stream's available() estimate; the output buffer grows as
                            // needed.
                            ByteArrayOutputStream outputStream =
                                    new ByteArrayOutputStream(Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, inputStream.available()));
                            byte[] buffer = new byte[ConstantsKt.DEFAULT_BUFFER_SIZE];
                            int lengthRead = inputStream.read(buffer);
                            // read returns -1 only at the end of the stream, so a zero-length read
                            // just loops again.
                            while (lengthRead >= 0) {
                                outputStream.write(buffer, 0, lengthRead);
                                lengthRead = inputStream.read(buffer);
                            }
                            bytes = outputStream.toByteArray();
                        } catch (Throwable t) {
                            // closeFinally closes the stream while keeping the original throwable
                            // as the one rethrown; the normal path closes it after the loop
                            // instead.
                            CloseableKt.closeFinally(inputStream, t);
                            throw t;
                        }
                        inputStream.close();
                    } else {
                        bytes = null;
                    }

                    BackupData backupData = null;
                    if (bytes != null) {
                        Json json = backupRestore.json;
                        String jsonString;
                        try {
                            // A GZIP stream is tried first. Bytes without a GZIP header, or that
                            // fail to decompress, raise an exception caught below, and the whole
                            // byte array is then read as UTF-8 JSON.
                            GZIPInputStream zipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
                            BufferedReader reader =
                                    new BufferedReader(new InputStreamReader(zipInputStream, Charsets.UTF_8), ConstantsKt.DEFAULT_BUFFER_SIZE);
                            try {
                                StringWriter stringWriter = new StringWriter();
                                char[] chars = new char[ConstantsKt.DEFAULT_BUFFER_SIZE];
                                int charsRead = reader.read(chars);
                                while (charsRead >= 0) {
                                    stringWriter.write(chars, 0, charsRead);
                                    charsRead = reader.read(chars);
                                }
                                jsonString = stringWriter.toString();
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(reader, t);
                                throw t;
                            }
                            reader.close();
                        } catch (Exception e2) {
                            Log.w("BackupAndRestore", "Not a GZIP file, assuming plain JSON: " + e2.getMessage());
                            jsonString = new String(bytes, Charsets.UTF_8);
                        }

                        try {
                            // The current format is tried first. If decoding throws for any
                            // reason, the same text is decoded as a list of legacy notes; if that
                            // fails too, the exception leaves invokeSuspend.
                            backupData = (BackupData) json.decodeFromString((KSerializer) BackupData.Companion.serializer(),
                                    jsonString);
                        } catch (Exception e3) {
                            Log.w("BackupAndRestore",
                                    "Failed to parse as new format, trying legacy: " + e3.getMessage());
                            DateTimeFormatter dateTimeFormatter = LegacyConverter.FORMATTER;
                            List<LegacyNote> list =
                                    (List) json.decodeFromString(BuiltinSerializersKt.ListSerializer(LegacyNote.Companion.serializer()), jsonString);

                            // remindersList collects one Occurrence per legacy note and
                            // actionsList one TimedEntry per usable reminder action, and both go
                            // into BackupData at the end.
                            ArrayList remindersList = new ArrayList();
                            ArrayList actionsList = new ArrayList();
                            // Ids are given in list order starting at 1, and the same id links a
                            // note's Occurrence to its TimedEntries. With three notes they get 1,
                            // 2 and 3.
                            long id = 1L;

                            for (LegacyNote legacy : list) {
                                long nextId = id + 1L;
                                // Start time used when a note has neither dates nor reminders.
                                LocalDateTime localDateTime = LocalDateTime.now();

                                List<LegacyDateTime> dateTimes = legacy.dateTimes;
                                List<LegacyReminder> reminders = legacy.reminders;

                                Recurrence recurrence;
                                // A note with dates takes its start from the first date, or from
                                // now if that text does not parse.
                                if (!dateTimes.isEmpty()) {
                                    LegacyDateTime firstDt = (LegacyDateTime) CollectionsKt.first(dateTimes);
                                    localDateTime = LegacyConverter.parseDateTime(firstDt.dateTime);
                                    if (localDateTime == null) {
                                        localDateTime = LocalDateTime.now();
                                    }

                                    // With exactly one date, that entry's own repeat setting
                                    // becomes the recurrence.
                                    if (dateTimes.size() == 1) {
                                        recurrence = LegacyConverter.toRecurrence(firstDt);
                                    } else {
                                        // Several dates count as weekly only if every entry's
                                        // repeat equals week, ignoring case; a single other value
                                        // sends them down the general branch.
                                        boolean allWeekly = true;
                                        for (Object o : dateTimes) {
                                            if (!StringsKt.equals(((LegacyDateTime) o).repeat, "week", true)) {
                                                allWeekly = false;
                                                break;
                                            }
                                        }

                                        ArrayList mappedDates = new ArrayList();
                                        for (Object o : dateTimes) {
                                            LocalDateTime parsed = LegacyConverter.parseDateTime(((LegacyDateTime) o).dateTime);
                                            if (parsed != null) {
                                                mappedDates.add(parsed);
                                            }
                                        }

                                        // With several dates the start is the first date that
                                        // parses, replacing the value set above from the first
                                        // entry. If the first entry fails and the second parses,
                                        // the second's time is used; if none parse, it is now.
                                        LocalDateTime firstParsed = (LocalDateTime) CollectionsKt.firstOrNull(mappedDates);
                                        if (firstParsed == null) {
                                            firstParsed = LocalDateTime.now();
                                        }

                                        Pair res;
                                        if (allWeekly) {
                                            ArrayList weekDates = new ArrayList();
                                            for (Object o : dateTimes) {
                                                LocalDateTime parsed = LegacyConverter.parseDateTime(((LegacyDateTime) o).dateTime);
                                                DayOfWeek dow = parsed != null ? parsed.getDayOfWeek() : null;
                                                if (dow != null) {
                                                    weekDates.add(dow);
                                                }
                                            }

                                            // Weekdays come from every parseable date and
                                            // duplicates collapse. For example, Mon, Thu and Mon
                                            // give {MONDAY, THURSDAY}. The interval comes from the
                                            // first entry. With no parseable date the days stay
                                            // null, the weekday of the start (now).
                                            Set daysSet = weekDates.isEmpty() ? null : CollectionsKt.toSet(weekDates);
                                            Recurrence rule = new Recurrence(Frequency.WEEKLY,
                                                    ((LegacyDateTime) CollectionsKt.first(dateTimes)).interval, daysSet, 8);
                                            res = new Pair(rule, firstParsed);
                                        } else {
                                            // With mixed repeat settings only the first entry is
                                            // converted, and the other entries' settings are not
                                            // used.
                                            res = new Pair(LegacyConverter.toRecurrence(
                                                    (LegacyDateTime) CollectionsKt.first(dateTimes)), firstParsed);
                                        }

                                        recurrence = (Recurrence) res.getFirst();
                                        localDateTime = (LocalDateTime) res.getSecond();
                                    }
                                } else {
                                    // Without dates the start comes from the first reminder's
                                    // first time, falling back to now, and the note gets no
                                    // recurrence.
                                    if (reminders != null && !reminders.isEmpty()) {
                                        localDateTime = LegacyConverter.parseDateTime(
                                                ((LegacyReminder) CollectionsKt.first(reminders)).firstTime);
                                        if (localDateTime == null) {
                                            localDateTime = LocalDateTime.now();
                                        }
                                    }
                                    recurrence = null;
                                }

                                String title = legacy.title;
                                String desc = legacy.description;
                                // A null or blank description is stored as null, so
                                // whitespace-only text does not become details.
                                String details = desc == null || StringsKt.isBlank(desc) ? null : desc;

                                remindersList.add(new Occurrence(id, title, details, localDateTime, recurrence));

                                // Each reminder with both times becomes a TimedEntry under the
                                // note's id. The action chooses the status case-insensitively:
                                // completed, then deleted, otherwise snoozed when the two times
                                // differ. For example, an action of snooze whose first and final
                                // times are equal is only logged. A reminder missing either time
                                // is logged and skipped.
                                if (reminders != null) {
                                    for (LegacyReminder rem : reminders) {
                                        String action = rem.action;
                                        LocalDateTime reminderTime = LegacyConverter.parseDateTime(rem.firstTime);
                                        LocalDateTime actionTime = LegacyConverter.parseDateTime(rem.finalTime);

                                        if (reminderTime != null && actionTime != null) {
                                            if (StringsKt.equals(action, "completed", true)) {
                                                actionsList.add(new TimedEntry(id, reminderTime, EntryStatus.COMPLETED, actionTime));
                                            } else if (StringsKt.equals(action, "deleted", true)) {
                                                actionsList.add(new TimedEntry(id, reminderTime, EntryStatus.DELETED, actionTime));
                                            } else if (!reminderTime.isEqual(actionTime)) {
                                                actionsList.add(new TimedEntry(id, reminderTime, EntryStatus.SNOOZED, actionTime));
                                            } else {
                                                Log.w("DataConverter", "Unable to add reminder action for " + rem);
                                            }
                                        } else {
                                            Log.w("DataConverter",
                                                    "firstTime or finalTime is null: " + reminderTime + ", " + actionTime);
                                        }
                                    }
                                }
                                // The id advances only after the note and all its reminders are
                                // stored, so they share it.
                                id = nextId;
                            }

                            backupData = new BackupData(remindersList, actionsList);
                        }
                    }
                    return backupData;
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    CoroutineScope receiver = (CoroutineScope) this.source;
                    JobSlot jobSlot = (JobSlot) argument;

                    // Takes the previous job out of the slot and clears it before launching, and
                    // hands that job and the slot to the new SuspendBlock coroutine.
                    Job previousJob = (Job) jobSlot.current.getAndSet(null);
                    AtomicReference slot = jobSlot.current;
                    Job job = BuildersKt.launch(receiver, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new SuspendBlock(previousJob, jobSlot, null, 18));

                    // Stores the new job only if the slot is still empty, and then returns true.
                    // If another caller filled the slot first, the job is not stored and the
                    // result is false. A failed compareAndSet whose read-back finds null loops to
                    // try again.
                    while (true) {
                        if (slot.compareAndSet(null, job)) {
                            flag = true;
                            break;
                        } else if (slot.get() != null) {
                            flag = false;
                            break;
                        }
                    }
                    return flag;
                }
                case 2: {
                    ResultKt.throwOnFailure(result);
                    VersionMarker version = (VersionMarker) this.source;
                    // True only when the receiver is a NumberedVersion whose number does not
                    // exceed the argument's. For example, 3 against 5 is true, 5 against 3 is
                    // false, and any other kind of VersionMarker is false.
                    flag = version instanceof NumberedVersion
                            && ((NumberedVersion) version).number <= ((NumberedVersion) argument).number;
                    return flag;
                }
                case 3: {
                    ResultKt.throwOnFailure(result);
                    CoroutineContext scopeContext = ((CoroutineScope) this.source).getCoroutineContext();
                    ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
                    // getClass throws NullPointerException if the scope has no interceptor, and
                    // the cast below requires that interceptor to be an EventLoop.
                    ContinuationInterceptor element = scopeContext.get(key);
                    element.getClass();
                    EventLoop eventLoop = (EventLoop) element;
                    CompletableDeferred deferred = new CompletableDeferred();
                    DeferredTask task = new DeferredTask(deferred, (ComposeLambda2) argument, null, 19);
                    // The coroutine runs in GlobalScope's context with the event loop added.
                    // Dispatchers.Default is added only when that context lacks an interceptor,
                    // and the event loop already fills that key because it was taken from it.
                    CoroutineContext combinedContext = CoroutineContextKt.newCoroutineContext(GlobalScope.INSTANCE, eventLoop);
                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                    CoroutineContext coroutineContext = combinedContext != dispatcher && combinedContext.get(key) == null
                            ? combinedContext.plus(dispatcher)
                            : combinedContext;
                    AbstractCoroutine coroutine = new LaunchedCoroutine(coroutineContext, true);
                    // UNDISPATCHED runs the task on the current thread up to its first suspension
                    // before start returns; the task receives the deferred and the lambda.
                    coroutine.start(CoroutineStart.UNDISPATCHED, coroutine, task);
                    // Blocks on the event loop until the deferred completes and returns the first
                    // successful result. An interruption retries while it is still incomplete.
                    while (deferred.getState() instanceof Incomplete) {
                        try {
                            value = BuildersKt.runBlocking(eventLoop, new AwaitTask(deferred, null, 13));
                        } catch (Exception e) {
                            // An interrupted wait is retried while the job is still incomplete
                            if (e instanceof InterruptedException) {
                                continue;
                            }
                            throw e;
                        }
                        return value;
                    }
                    // Reached only if the deferred completed before the loop. An exceptional
                    // completion rethrows its cause; otherwise the stored state is unboxed into
                    // the value.
                    Object state = deferred.getState();
                    if (!(state instanceof Incomplete)) {
                        if (state instanceof CompletedExceptionally) {
                            throw ((CompletedExceptionally) state).cause;
                        }
                        value = JobSupportKt.unboxState(state);
                    } else {
                        Intrinsics.throwIllegalState("This job has not completed yet");
                    }
                    return value;
                }
                default: {
                    // The receiver here is the preferences being edited.
                    MutablePreferences preferences = (MutablePreferences) this.source;
                    ResultKt.throwOnFailure(result);
                    PreferenceKey key = Commons.SETTING_KEY;
                    String name = ((SettingValue) argument).name();
                    // Stores the setting's name() text, not the object itself, under
                    // Commons.SETTING_KEY.
                    preferences.set(key, name);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
