/*
 * Keeps one SimpleResult together with raw HashSets of result and image ids it contains or refers
 * to, the SimpleResultIds it expects, and a count of raised completed events that callers read and
 * set. The typed constructors all chain down to the one taking a SimpleResult, building the
 * SimpleResultId and SimpleResult from a type, id, and optional data and time. The no-argument
 * constructor leaves the result null.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Date;
import java.util.HashSet;

public class SimpleResultEntry {
	
	private SimpleResult result;
	
	/**
	 * These sets are public and raw, so callers can read or change them directly and add any
	 * object type; adding the same id twice keeps one copy.
	 */
	public HashSet containedResultIds = new HashSet();
	public HashSet containedImageIds = new HashSet();
	
	public HashSet referredResultIds = new HashSet();
	public HashSet referredImageIds = new HashSet();
	
	/**
	 * Holds SimpleResultId values, which match by type value and result id, so two separately
	 * built ids for the same result count once.
	 */
	public HashSet expectedSimpleResults = new HashSet();
	
	/**
	 * Starts at 0 and is changed only through setNumRaisedCompletedEvents.
	 */
	private int numRaisedCompletedEvents = 0;
	
	public void addContainedResultIds(Iterable<Integer> resultIds) {
		for (Integer nextID : resultIds) {
			containedResultIds.add(nextID);
		}
	}
	
	public void addReferredImageIds(Iterable<Integer> imageIds) {
		for (Integer nextID : imageIds) {
			referredImageIds.add(nextID);
		}
	}
	
	public void addReferredResultIds(Iterable<Integer> resultIds) {
		for (Integer nextID : resultIds) {
			referredResultIds.add(nextID);
		}
	}
	
	public SimpleResultEntry() {
		result = null;
	}
	
	public SimpleResultEntry(SimpleResult result) {
		// this() first sets result to null, then the given result, which may itself be null,
		// replaces it.
		this();
		this.result = result;
	}

	public SimpleResultEntry(SimpleResultId simpleResultId) {
		this(new SimpleResult(simpleResultId));
	}
	
	/**
	 * The int resultId is boxed to Integer when passed to the SimpleResultId constructor.
	 */
	public SimpleResultEntry(ResultType type, int resultId) {		
		this(new SimpleResultId(type, resultId));
	}
	
	public SimpleResultEntry(ResultType type, int resultId, Object data, Date time) {
		this(new SimpleResult(new SimpleResultId(type, resultId), data, time));
	}
	
	public SimpleResultEntry(SimpleResultId simpleResultId, Object data, Date time) {
		this(new SimpleResult(simpleResultId, data, time));
	}
	
	public void addContainedImageId(int imageId) {
		this.containedImageIds.add(imageId);
	}
	
	public void addContainedResultId(int resultId) {
		this.containedResultIds.add(resultId);
	}
	
	public void addExpectedSimpleResult(SimpleResultId simpleResultId) {
		this.expectedSimpleResults.add(simpleResultId);
	}
	
	public void addReferredImageId(int imageId) {
		this.referredImageIds.add(imageId);
	}
	
	public void addReferredResultId(int resultId) {
		this.referredResultIds.add(resultId);
	}
	
	public int getNumRaisedCompletedEvents() {
		return numRaisedCompletedEvents;
	}
	
	public SimpleResult getResult() {
		return this.result;
	}
	
	public void setNumRaisedCompletedEvents(int numRaisedCompletedEvents) {
		this.numRaisedCompletedEvents = numRaisedCompletedEvents;
	}

}
