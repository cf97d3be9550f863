/*
 * Collects the responses a DataManSystem reports through seven listener callbacks and groups
 * related ones into complete results for a chosen set of result types. Each arrival of a collected
 * type is parsed on the supplied executor into a SimpleResultEntry that records the result and
 * image ids it contains, refers to or expects. Entries wait in a shared cache, guarded by
 * results_lock, until buildCompletedComplexResultsList can join them into a group that is
 * complete. Complete groups go to the listener's onComplexResultArrived. Entries evicted before
 * completing, whether replaced, expired, over the cache length or cleared, go to
 * onSimpleResultDropped, and a timer task purges the cache while it holds entries.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.ResultType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class ResultCollector implements DataManSystem.OnCodeQualityDataArrivedListener,
        DataManSystem.OnImageDataArrivedListener, DataManSystem.OnImageGraphicsArrivedListener,
        DataManSystem.OnXmlResultArrivedListener, DataManSystem.OnReadStringArrivedListener,
        DataManSystem.OnXmlStatisticsArrivedListener, DataManSystem.OnTrainingResultArrivedListener {

    /**
     * Cache bound enforced oldest first: with 1026 cached entries and length 1024, the purge
     * removes the first two, then stops because the size is no longer above the limit.
     */
    private int resultCacheLength = 1024;
    /**
     * Age in milliseconds (10 000) after which a cached entry is purged; also the delay before the
     * purge task first runs.
     */
    private long resultTimeOut = (long) 10 * 1000;
    /**
     * Period in milliseconds between purge runs once the task has started.
     */
    private long purgeOldResultsFrequency = (long) 1 * 1000;
    /**
     * Null while no purge task is scheduled; responseArrived schedules one on demand and the task
     * clears this field when the cache empties.
     */
    private ResultTimeOutTimerTask resultTimeOutTask;
    /**
     * Held weakly, so the collector does not keep the listener alive; once it is collected, every
     * notification is skipped.
     */
    private WeakReference resultCollectorListener;
    private Timer timer;
    private Object results_lock = new Object();
    /**
     * Cached entries in arrival order, oldest first, which the cache-length eviction relies on.
     */
    LinkedList collectedSimpleResults = new LinkedList();
    /**
     * Membership index keyed by SimpleResultId with Boolean.TRUE values; it lets
     * parseAndStoreResponse skip scanning the list when an id is new.
     */
    private HashMap collectedSimpleResultIds = new HashMap();
    /**
     * The requested types with XML_CONTENT replaced by READ_STRING; decides which arrivals are
     * cached and what a complete group needs.
     */
    private EnumSet collectedResultTypes;
    private Executor executor;

    /**
     * Holds the collector weakly so the scheduled task does not keep it reachable. Each run purges
     * expired and excess entries, then cancels itself once the cache is empty so an idle collector
     * has no periodic work until the next arrival.
     */
    static final class ResultTimeOutTimerTask extends TimerTask {
        private final WeakReference self;

        public ResultTimeOutTimerTask(ResultCollector collector) {
            self = new WeakReference(collector);
        }

        public final void run() {
            ResultCollector collector = (ResultCollector) self.get();
            if (collector != null) {
                // With a 10 000 ms timeout run at time T, entries that arrived before T - 10 000
                // count as expired.
                long threshold = new Date().getTime() - collector.getResultTimeOut();
                collector.removeAllExpiredCacheItems(collector.getResultCacheLength(), threshold, false);
                if (collector.collectedSimpleResults.isEmpty()) {
                    TimerTask task = collector.resultTimeOutTask;
                    if (task != null) {
                        task.cancel();
                        collector.resultTimeOutTask = null;
                    }
                }
            }
        }
    }

    /**
     * Rejects a type set containing NONE; a null set fails with NullPointerException at the
     * contains call. The collector registers for all seven callbacks whatever types were
     * requested, so arrivals of types it does not collect are reported as dropped rather than
     * ignored.
     */
    public ResultCollector(DataManSystem system, EnumSet resultTypes, Executor executor) {
        super();
        if (resultTypes.contains(ResultType.NONE)) {
            throw new IllegalArgumentException("No result type was set for the ResultCollector.");
        } else {
            // XML_CONTENT is collected through its READ_STRING responses, so only READ_STRING goes
            // into the set.
            EnumSet collectedResultTypes = EnumSet.noneOf(ResultType.class);
            for (Object resultType : resultTypes) {
                if (resultType == ResultType.XML_CONTENT) {
                    collectedResultTypes.add(ResultType.READ_STRING);
                } else {
                    collectedResultTypes.add(resultType);
                }
            }

            this.collectedResultTypes = collectedResultTypes;
            this.executor = executor;
            // The Timer's thread lives until release() cancels it.
            this.timer = new Timer();
            system.setOnCodeQualityDataArrivedListener(this);
            system.setOnReadStringArrivedListener(this);
            system.setOnImageDataArrivedListener(this);
            system.setOnImageGraphicsArrivedListener(this);
            system.setOnXmlResultArrivedListener(this);
            system.setOnXmlStatisticsArrivedListener(this);
            system.setOnTrainingResultArrivedListener(this);
        }
    }

    /**
     * Must be called while holding results_lock. Wraps each cached entry in its own group and
     * joins it into the previous group when joinInto returns true. It then merges groups pairwise
     * until no pair joins and returns only the groups that are complete for the collected types.
     */
    private ArrayList buildCompletedComplexResultsList() {
        LinkedList completedComplexResultsList = new LinkedList();
        boolean joined = false;
        for (Object entry : this.collectedSimpleResults) {
            SimpleResultEntry simpleResultEntry = (SimpleResultEntry) entry;
            ComplexResultEntry complexResultEntry = new ComplexResultEntry();
            complexResultEntry.addSimpleResult(simpleResultEntry);
            // For the first entry the list is empty, so joined stays false and a new group is
            // always started.
            if (completedComplexResultsList.size() > 0) {
                joined = complexResultEntry.joinInto((ComplexResultEntry) completedComplexResultsList.getLast());
            }

            if (!joined) {
                completedComplexResultsList.addLast(complexResultEntry);
            }
        }

        // Each pass merges at most one pair and removes one group, so the loop ends after at most
        // n - 1 merges.
        while (completedComplexResultsList.size() >= 2) {
            boolean merged = false;
            for (int i = 0; !merged && i < completedComplexResultsList.size(); i++) {
                ComplexResultEntry complexResultEntry = (ComplexResultEntry) completedComplexResultsList.get(i);
                int j = i + 1;
                while (!merged && j < completedComplexResultsList.size()) {
                    merged = complexResultEntry.joinInto((ComplexResultEntry) completedComplexResultsList.get(j));
                    if (merged) {
                        // After a merge the indices have shifted, so merged ends both inner loops
                        // and the scan restarts from index 0 on the next pass.
                        completedComplexResultsList.remove(complexResultEntry);
                    }

                    j++;
                }
            }

            if (!merged) {
                break;
            }
        }

        ArrayList completedComplexResults = new ArrayList();
        for (Object entry : completedComplexResultsList) {
            ComplexResultEntry complexResultEntry = (ComplexResultEntry) entry;
            if (complexResultEntry.isComplete(collectedResultTypes)) {
                completedComplexResults.add(complexResultEntry);
            }
        }

        return completedComplexResults;
    }

    /**
     * Iterates over a snapshot array so entries can be removed from the list during the loop.
     * Callers pass (0, Long.MAX_VALUE, true) to remove everything. Dropped results are reported
     * after the lock is released, so the listener never runs while holding results_lock.
     */
    private void removeAllExpiredCacheItems(int cacheLength, long timeOutUTCThreshold, boolean forceRemoveAll) {
        ArrayList droppedSimpleResults = new ArrayList();
        synchronized (results_lock) {
            LinkedList simpleResultEntries = this.collectedSimpleResults;
            SimpleResultEntry[] entries = (SimpleResultEntry[]) simpleResultEntries.toArray(new SimpleResultEntry[simpleResultEntries.size()]);
            for (SimpleResultEntry entry : entries) {
                boolean expired = entry.getResult().getArrivedAtUtc().getTime() < timeOutUTCThreshold;
                // Re-evaluated per entry, so removal stops counting toward the limit once the size
                // falls to cacheLength.
                boolean cacheFull = this.collectedSimpleResults.size() > cacheLength;
                if (forceRemoveAll || expired || cacheFull) {
                    // An entry that already raised a completed event is removed silently; only
                    // unfinished ones are reported.
                    if (entry.getNumRaisedCompletedEvents() < 1) {
                        droppedSimpleResults.add(entry.getResult());
                    }

                    removeCollectedSimpleResult_NonLocked(entry);
                }
            }

        }
        for (SimpleResult droppedResult : (ArrayList<SimpleResult>) droppedSimpleResults) {
            Reference resultCollectorListener = this.resultCollectorListener;
            if (resultCollectorListener != null) {
                ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListener.get();
                if (listener != null) {
                    listener.onSimpleResultDropped(droppedResult);
                }
            }
        }
    }

    /**
     * Caller must hold results_lock; removes the entry from both the index and the list so the two
     * stay in step.
     */
    private void removeCollectedSimpleResult_NonLocked(SimpleResultEntry entry) {
        this.collectedSimpleResultIds.remove(entry.getResult().getResultId());
        this.collectedSimpleResults.remove(entry);
    }

    /**
     * Runs on the callback's thread. An arrival of a type that is not collected is reported as
     * dropped with the current time and never cached. Otherwise it ensures a purge task is
     * scheduled and hands parsing to the executor; if the executor rejects the task, the response
     * is neither stored nor reported.
     */
    private void responseArrived(ResultType type, int id, Object data) {
        if (!collectedResultTypes.contains(type)) {
            SimpleResult result = new SimpleResult(new SimpleResultId(type, id), data, new Date());
            Reference resultCollectorListenerRef = this.resultCollectorListener;
            if (resultCollectorListenerRef != null) {
                ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListenerRef.get();
                if (listener != null) {
                    listener.onSimpleResultDropped(result);
                    return;
                }
            }
            return;
        }

        TimerTask resultTimeTask = this.resultTimeOutTask;
        if (resultTimeTask == null) {
            if (resultTimeTask != null) {
                resultTimeTask.cancel();
            }

            ResultTimeOutTimerTask timeOutTimerTask = new ResultTimeOutTimerTask(this);
            this.resultTimeOutTask = timeOutTimerTask;
            // First purge after resultTimeOut ms, then every purgeOldResultsFrequency ms.
            this.timer.scheduleAtFixedRate(timeOutTimerTask, this.resultTimeOut, this.purgeOldResultsFrequency);
        }
        try {
            this.executor.execute(new Runnable() {
                public final void run() {
                    parseAndStoreResponse(type, id, data);
                }
            });
        } catch (RejectedExecutionException e) {}
    }

    /**
     * Runs on the executor. Builds an entry that lists the ids it contains and refers to, then
     * either delivers it at once when only one type is collected, or caches it and delivers every
     * group it completes. Listener calls happen after the lock is released, dropped results before
     * completed ones.
     */
    public void parseAndStoreResponse(ResultType type, int id, Object data) {
        SimpleResultEntry newEntry;
        int parsedId;
        ResultType imageGraphicsResult = ResultType.IMAGE_GRAPHICS;
        ResultType imageResult = ResultType.IMAGE;
        Date date = new Date();

        switch (type) {
            // Arrives through onCodeQualityDataArrived with id 0, so the entry contains result id
            // 0.
            case CODE_QUALITY_DATA:
                newEntry = new SimpleResultEntry(ResultType.CODE_QUALITY_DATA, id, data, date);
                newEntry.addContainedResultId(id);
                break;
            case IMAGE:
                newEntry = new SimpleResultEntry(imageResult, id, data, date);
                newEntry.addContainedImageId(id);
                break;
            // From the SVG text, a positive id on the svg element the reader reports at depth 0
            // becomes the referred image id, and the id of each g element at depth 1 becomes a
            // referred result id. Any parse error keeps whatever ids were read before it.
            case IMAGE_GRAPHICS:
                newEntry = new SimpleResultEntry(imageGraphicsResult, id, data, date);
                String dataAsString = newEntry.getResult().getDataAsString();
                parsedId = -1;
                HashSet referredResultIds = new HashSet();
                try {
                    XmlTextReader reader = new XmlTextReader(dataAsString);
                    if (reader.readToFollowing("svg")) {
                        if (reader.depth == 0) {
                            Integer svgId = null;
                            try {
                                // A missing or non-numeric id is caught and leaves svgId null, so
                                // no image id is taken.
                                svgId = Integer.valueOf(reader.getAttribute("id"));
                            } catch (Exception e) {
                            }

                            if (svgId != null && svgId.intValue() > 0) {
                                parsedId = svgId.intValue();
                            }
                        }
                        while (true) {
                            if (!reader.readToFollowing("g")) {
                                break;
                            }
                            if (reader.depth == 1) {
                                try {
                                    referredResultIds.add(Integer.valueOf(reader.getAttribute("id")));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // A referred image id is added only when a positive svg id was parsed.
                if (parsedId <= 0) {
                    int imgCount = referredResultIds.size();
                } else {
                    newEntry.addReferredImageId(parsedId);
                }

                newEntry.addReferredResultIds(referredResultIds);
                break;
            case TRAINING_RESULTS:
                newEntry = new SimpleResultEntry(ResultType.TRAINING_RESULTS, id, data, date);
                newEntry.addContainedResultId(id);
                break;
            // Scans every result element: positive id attributes become contained result ids, with
            // the first one kept in parsedId; positive image_id attributes become image ids; the
            // last version attribute read wins. For example, a single result element with id 5 and
            // no image_id or version gives contained ids {5} and, through the rule below, image
            // ids {5}.
            case READ_XML:
                newEntry = new SimpleResultEntry(ResultType.READ_XML, id, data, date);
                String dataString = newEntry.getResult().getDataAsString();
                parsedId = -1;
                int version = -1;
                HashSet containedResultIds = new HashSet();
                HashSet containedImageIds = new HashSet();

                try {
                    XmlTextReader xmlTextReader = new XmlTextReader(dataString);
                    while (xmlTextReader.readToFollowing("result")) {

                        Integer resultIdAttr = null;
                        try {
                            resultIdAttr = Integer.valueOf(xmlTextReader.getAttribute("id"));
                        } catch (Exception e) {
                        }
                        if (resultIdAttr != null && resultIdAttr > 0) {
                            containedResultIds.add(resultIdAttr);
                            if (parsedId <= 0) {
                                parsedId = resultIdAttr;
                            }
                        }

                        Integer imageIdAttr = null;
                        try {
                            imageIdAttr = Integer.valueOf(xmlTextReader.getAttribute("image_id"));
                        } catch (Exception e) {
                        }
                        if (imageIdAttr != null && imageIdAttr > 0) {
                            containedImageIds.add(imageIdAttr);
                        }

                        Integer versionAttr = null;
                        try {
                            versionAttr = Integer.valueOf(xmlTextReader.getAttribute("version"));
                        } catch (Exception e) {
                        }
                        if (versionAttr != null) {
                            version = versionAttr;
                        }
                    }
                } catch (Exception e) {
                }

                // Without a version attribute, the first result id also serves as the image id.
                if (version == -1 && containedResultIds.size() > 0 && containedImageIds.size() == 0) {
                    containedImageIds.add(parsedId);
                }

                newEntry.addContainedResultIds(containedResultIds);
                newEntry.addReferredImageIds(containedImageIds);
                // For each image id, an IMAGE and/or IMAGE_GRAPHICS entry with that id is
                // registered as expected, but only for those image types that are collected.
                Iterator imageIdIterator = containedImageIds.iterator();
                while (imageIdIterator.hasNext()) {
                    Object next = imageIdIterator.next();
                    if (ComplexResultEntry.isImageCollected(collectedResultTypes)) {
                        newEntry.addExpectedSimpleResult(new SimpleResultId(imageResult, (Integer) next));
                    }
                    if (ComplexResultEntry.isImageGraphicsCollected(collectedResultTypes)) {
                        newEntry.addExpectedSimpleResult(new SimpleResultId(imageGraphicsResult, (Integer) next));
                    }
                }
                break;
            case XML_STATISTICS:
                newEntry = new SimpleResultEntry(ResultType.XML_STATISTICS, id, data, date);
                newEntry.addContainedResultId(id);
                break;
            case READ_STRING:
                newEntry = new SimpleResultEntry(ResultType.READ_STRING, id, data, date);
                newEntry.addContainedResultId(id);
                break;
            // Any other type yields no entry and the response is discarded without notification.
            default:
                newEntry = null;
                break;
        }

        if (newEntry == null) {
            return;
        }
        // With a single collected type there is nothing to join, so the entry becomes a one-member
        // ComplexResult and is never cached.
        if (collectedResultTypes.size() == 1) {
            ComplexResult result = new ComplexResult();
            result.getSimpleResults().add(newEntry.getResult());
            Reference resultCollectorListenerRef = this.resultCollectorListener;
            if (resultCollectorListenerRef != null) {
                ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListenerRef.get();
                if (listener != null) {
                    listener.onComplexResultArrived(result);
                }
            }
            return;
        }

        SimpleResultEntry oldSimpleResultEntry = null;
        ArrayList completedBoxedResultList = new ArrayList();
        ArrayList droppedBoxedResultList = new ArrayList();
        synchronized (this.results_lock) {
            SimpleResultId simpleResultId = newEntry.getResult().getResultId();
            // The index check avoids scanning the list when the id is new.
            if (this.collectedSimpleResultIds.containsKey(simpleResultId)) {
                LinkedList simpleResultEntries = this.collectedSimpleResults;
                for (Object candidate : simpleResultEntries.toArray(new SimpleResultEntry[simpleResultEntries.size()])) {
                    SimpleResultEntry simpleResultEntry = (SimpleResultEntry) candidate;
                    if (simpleResultEntry.getResult().getResultId().equals(simpleResultId)) {
                        oldSimpleResultEntry = simpleResultEntry;
                        break;
                    }
                }
            }

            if (oldSimpleResultEntry != null) {
                // A repeated id replaces the older entry; the older one is reported as dropped
                // unless it already completed a result.
                if (oldSimpleResultEntry.getNumRaisedCompletedEvents() < 1) {
                    droppedBoxedResultList.add(oldSimpleResultEntry.getResult());
                }
                this.removeCollectedSimpleResult_NonLocked(oldSimpleResultEntry);
            }
            newEntry.setNumRaisedCompletedEvents(0);
            this.collectedSimpleResults.addLast(newEntry);
            this.collectedSimpleResultIds.put(newEntry.getResult().getResultId(), Boolean.TRUE);
            // Rebuilds the groups from the whole cache on every arrival, so the work grows with
            // the number of cached entries.
            completedBoxedResultList = buildCompletedComplexResultsList();
            for (Object completedObj : completedBoxedResultList) {
                ComplexResultEntry completedComplexResultEntry = (ComplexResultEntry) completedObj;
                HashMap completedComplexResultSimpleResults = completedComplexResultEntry.getSimpleResults();
                LinkedList simpleResultEntries = this.collectedSimpleResults;
                // Members of each complete group leave the cache so they are not delivered again
                // on a later arrival.
                for (Object collectedObj : simpleResultEntries.toArray(new SimpleResultEntry[simpleResultEntries.size()])) {
                    SimpleResultEntry collectedSimpleResultEntry = (SimpleResultEntry) collectedObj;
                    if (completedComplexResultSimpleResults.containsKey(collectedSimpleResultEntry.getResult().getResultId())) {
                        this.removeCollectedSimpleResult_NonLocked(collectedSimpleResultEntry);
                    }
                }
            }
        }

        // Runs outside the lock on the lists filled inside it, so listener code cannot block other
        // arrivals on results_lock.
        Iterator iterator = droppedBoxedResultList.iterator();
        ResultCollectorListener resultCollectorListener;
        Reference resultCollectorListenerRef;
        while (iterator.hasNext()) {
            Object droppedResult = iterator.next();
            resultCollectorListenerRef = this.resultCollectorListener;
            if (resultCollectorListenerRef != null) {
                resultCollectorListener = (ResultCollectorListener) resultCollectorListenerRef.get();
                if (resultCollectorListener != null) {
                    resultCollectorListener.onSimpleResultDropped((SimpleResult) droppedResult);
                }
            }
        }

        Iterator completedBoxedResultsIterator = completedBoxedResultList.iterator();
        while (completedBoxedResultsIterator.hasNext()) {
            Object completedResult = completedBoxedResultsIterator.next();
            resultCollectorListenerRef = this.resultCollectorListener;
            if (resultCollectorListenerRef != null) {
                ResultCollectorListener listener = (ResultCollectorListener) resultCollectorListenerRef.get();
                if (listener != null) {
                    listener.onComplexResultArrived(ComplexResultEntry.convertToComplexResult((ComplexResultEntry) completedResult, false));
                }
            }
        }
    }

    /**
     * Stops the purge task and its timer thread and drops every cached entry, reporting those
     * that never completed.
     */
    public void release() {
        TimerTask timerTask = this.resultTimeOutTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.resultTimeOutTask = null;
        }
        // A cancelled java.util.Timer cannot schedule again and throws IllegalStateException, so
        // no response may arrive and setResultTimeOut must not be called after release.
        this.timer.cancel();
        // cacheLength 0, threshold Long.MAX_VALUE and force together remove every cached entry.
        this.removeAllExpiredCacheItems(0, Long.MAX_VALUE, true);
    }

    /**
     * Applies immediately: lowering the length to 10 with 15 cached entries evicts the oldest five
     * at once, and expired entries go in the same pass.
     */
    public void setResultCacheLength(int cacheLength) {
        this.resultCacheLength = cacheLength;
        long threshold = new Date().getTime() - this.resultTimeOut;
        this.removeAllExpiredCacheItems(this.resultCacheLength, threshold, false);
    }

    /**
     * Always schedules a fresh task, even when the cache is empty, and its first run comes after
     * the new timeout; a run that finds the cache empty cancels the task again.
     */
    public void setResultTimeOut(long timeOut) {
        this.resultTimeOut = timeOut;
        TimerTask currentTask = this.resultTimeOutTask;
        if (currentTask != null) {
            currentTask.cancel();
        }

        ResultTimeOutTimerTask timeOutTask = new ResultTimeOutTimerTask(this);
        this.resultTimeOutTask = timeOutTask;
        this.timer.scheduleAtFixedRate(timeOutTask, this.resultTimeOut, this.purgeOldResultsFrequency);
    }

    /**
     * Removes and reports every cached entry, the same as emptyResultQueue.
     */
    public void clearCachedResults() {
        this.removeAllExpiredCacheItems(0, Long.MAX_VALUE, true);
    }

    public void emptyResultQueue() {
        this.removeAllExpiredCacheItems(0, Long.MAX_VALUE, true);
    }

    public int getResultCacheLength() {
        return this.resultCacheLength;
    }

    public long getResultTimeOut() {
        return this.resultTimeOut;
    }

    /**
     * Code quality, training and statistics callbacks carry no id, so they pass 0.
     */
    public void onCodeQualityDataArrived(DataManSystem system, String qualityData) {
        this.responseArrived(ResultType.CODE_QUALITY_DATA, 0, qualityData);
    }

    public void onImageDataArrived(DataManSystem system, int imageId, byte[] imageData) {
        this.responseArrived(ResultType.IMAGE, imageId, imageData);
    }

    public void onImageGraphicsArrived(DataManSystem system, int imageId, String graphics) {
        this.responseArrived(ResultType.IMAGE_GRAPHICS, imageId, graphics);
    }

    public void onReadStringArrived(DataManSystem system, int resultId, String readString) {
        this.responseArrived(ResultType.READ_STRING, resultId, readString);
    }

    public void onTrainingResultArrived(DataManSystem system, String trainingResult) {
        this.responseArrived(ResultType.TRAINING_RESULTS, 0, trainingResult);
    }

    public void onXmlResultArrived(DataManSystem system, int resultId, String xmlResult) {
        this.responseArrived(ResultType.READ_XML, resultId, xmlResult);
    }

    public void onXmlStatisticsArrived(DataManSystem system, String xmlStatistics) {
        this.responseArrived(ResultType.XML_STATISTICS, 0, xmlStatistics);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly for as long as
     * it should receive results.
     */
    public void setResultCollectorListener(ResultCollectorListener listener) {
        this.resultCollectorListener = new WeakReference(listener);
    }

    /**
     * Receives each completed complex result, and each simple result that is dropped without
     * completing one.
     */
    public interface ResultCollectorListener {
        void onComplexResultArrived(ComplexResult complexResult);

        void onSimpleResultDropped(SimpleResult simpleResult);
    }
}
