/*
 * Groups simple results that belong together into one complex result. It tracks which result ids
 * and image ids the group contains and which ids it refers to. addSimpleResult merges one simple
 * entry's id sets and expected results into the group. joinInto moves a group's entries into
 * another group when their ids link them, and isComplete checks for every requested type,
 * referenced id and expected result before convertToComplexResult builds the output.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ComplexResultEntry {

    /**
     * Contained sets hold ids this group carries itself, while referred sets hold ids it points
     * to; completeness and joining both compare one kind against the other.
     */
    private HashSet containedResultIds = new HashSet();
    private HashSet referredResultIds = new HashSet();
    private HashSet containedImageIds = new HashSet();
    private HashSet referredImageIds = new HashSet();
    /**
     * Ids of simple results that must all be present as keys of simpleResults before isComplete
     * can return true.
     */
    private HashSet expectedSimpleResults = new HashSet();
    /**
     * Grows by one type per added simple result and is compared for exact equality in isComplete.
     */
    public EnumSet collectedResultTypes = EnumSet.noneOf(ResultType.class);
    public HashMap simpleResults = new HashMap();

    public ComplexResultEntry() {

    }

    /**
     * With displayResultIncompleteEvent false every entry is copied; when true only arrived
     * results are copied, so three entries with one not yet arrived yield two results.
     */
    public static ComplexResult convertToComplexResult(ComplexResultEntry entry, boolean displayResultIncompleteEvent) {
        ComplexResult result = new ComplexResult();
        HashSet addedIds = new HashSet(entry.getSimpleResults().size());
        for (Object key : entry.getSimpleResults().keySet()) {
            if (!addedIds.contains(key) && (((SimpleResultEntry) entry.getSimpleResults().get(key)).getResult().isArrived() || !displayResultIncompleteEvent)) {
                result.getSimpleResults().add(((SimpleResultEntry) entry.getSimpleResults().get(key)).getResult());
                addedIds.add(key);
            }
        }
        return result;
    }

    static String getIdsAsString(HashSet ids) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            int intValue = ((Integer) iterator.next()).intValue();
            // The comma is prepended once the builder holds text, so {3, 7} gives "3,7" in HashSet
            // order and an empty set gives "".
            stringBuilder.append(String.format("%s%s", stringBuilder.length() > 0 ? "," : "", intValue));
        }
        return stringBuilder.toString();
    }

    /**
     * True as soon as one element of otherIds is found in ids; an empty otherIds always gives
     * false.
     */
    private static boolean overlaps(HashSet ids, HashSet otherIds) {
        Iterator it = otherIds.iterator();
        while (it.hasNext()) {
            if (ids.contains(it.next())) {
                return true;
            }
        }
        return false;
    }

    public void addSimpleResult(SimpleResultEntry simpleResult) {
        // Keyed by result id, so a second entry with the same id replaces the first, while the id
        // sets below only grow and keep ids from the replaced entry.
        this.simpleResults.put(simpleResult.getResult().getResultId(), simpleResult);
        this.collectedResultTypes.add(simpleResult.getResult().getResultId().getType());
        Iterator it = simpleResult.containedResultIds.iterator();
        while (it.hasNext()) {
            this.containedResultIds.add(Integer.valueOf(((Integer) it.next()).intValue()));
        }
        it = simpleResult.containedImageIds.iterator();
        while (it.hasNext()) {
            this.containedImageIds.add(Integer.valueOf(((Integer) it.next()).intValue()));
        }
        it = simpleResult.referredResultIds.iterator();
        while (it.hasNext()) {
            this.referredResultIds.add(Integer.valueOf(((Integer) it.next()).intValue()));
        }
        it = simpleResult.referredImageIds.iterator();
        while (it.hasNext()) {
            this.referredImageIds.add(Integer.valueOf(((Integer) it.next()).intValue()));
        }
        it = simpleResult.expectedSimpleResults.iterator();
        while (it.hasNext()) {
            this.expectedSimpleResults.add((SimpleResultId) it.next());
        }
    }

    public String getSimpleResultsAsString() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = this.simpleResults.keySet().iterator();
        while (it.hasNext()) {
            SimpleResultId simpleResultId = (SimpleResultId) it.next();
            // Each key renders as type followed by its id in brackets, comma separated.
            stringBuilder.append(String.format("%s%s[%d]", stringBuilder.length() > 0 ? "," : "", simpleResultId.getType(), simpleResultId.getResultId()));
        }
        return stringBuilder.toString();
    }

    public boolean isComplete(EnumSet resultTypes) {
        // EnumSet equality needs an exact match: requested {READ_XML, IMAGE} against collected
        // {READ_XML} fails, and so does an extra collected type.
        if (!this.collectedResultTypes.equals(resultTypes)) {
            return false;
        }
        Iterator it;
        // Referenced images are only checked when IMAGE has been collected, since otherwise no
        // image could satisfy them.
        if (isImageCollected(this.collectedResultTypes)) {
            it = this.referredImageIds.iterator();
            while (it.hasNext()) {
                if (!this.containedImageIds.contains(Integer.valueOf(((Integer) it.next()).intValue()))) {
                    return false;
                }
            }
        }
        // Result id references are checked only when READ_XML was collected, as
        // isResultIdCollected tests that type.
        if (isResultIdCollected(this.collectedResultTypes)) {
            it = this.referredResultIds.iterator();
            while (it.hasNext()) {
                if (!this.containedResultIds.contains(Integer.valueOf(((Integer) it.next()).intValue()))) {
                    return false;
                }
            }
        }
        it = this.expectedSimpleResults.iterator();
        while (it.hasNext()) {
            if (!this.simpleResults.containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }

    public boolean joinInto(ComplexResultEntry complexResultEntry) {
        // Joins when either side contains an id the other refers to, or both contain a common
        // result id; images contained on both sides alone do not trigger a join.
        if (overlaps(this.containedResultIds, complexResultEntry.referredResultIds) || overlaps(this.containedImageIds, complexResultEntry.referredImageIds) || overlaps(complexResultEntry.containedResultIds, this.referredResultIds) || overlaps(complexResultEntry.containedImageIds, this.referredImageIds) || overlaps(this.containedResultIds, complexResultEntry.containedResultIds)) {
            // Only the target grows; this entry keeps its own results and sets.
            for (SimpleResultEntry simpleResultEntry : (Collection<SimpleResultEntry>) this.simpleResults.values()) {
                complexResultEntry.addSimpleResult(simpleResultEntry);
            }
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        return String.format("SimpleResults=(%s), Contains: Results=%s, Images=%s; RefersTo: Results=%s, Images=%s", getSimpleResultsAsString(), getContainedResultIdsAsString(), getContainedImageIdsAsString(), getReferredResultIdsAsString(), getReferredImageIdsAsString());
    }

    public static boolean isImageCollected(EnumSet resultTypes) {
        return resultTypes.contains(ResultType.IMAGE);
    }

    public static boolean isImageGraphicsCollected(EnumSet resultTypes) {
        return resultTypes.contains(ResultType.IMAGE_GRAPHICS);
    }

    public static boolean isResultIdCollected(EnumSet resultTypes) {
        return resultTypes.contains(ResultType.READ_XML);
    }

    public String getContainedImageIdsAsString() {
        return getIdsAsString(this.containedImageIds);
    }

    public String getContainedResultIdsAsString() {
        return getIdsAsString(this.containedResultIds);
    }

    public String getReferredImageIdsAsString() {
        return getIdsAsString(this.referredImageIds);
    }

    public String getReferredResultIdsAsString() {
        return getIdsAsString(this.referredResultIds);
    }

    public HashMap getSimpleResults() {
        return this.simpleResults;
    }
}
