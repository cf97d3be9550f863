package com.solvilio.dataman.sdk;

import java.util.Arrays;
import java.util.Objects;

/**DMCC response consisting of status, response ID and response content.
 * */
public class DmccResponse {
		
	/* **** private members **** */
	private final int commandId;			//-1 if the response holds an error
	private final int responseId;	
	private final DmccResponseStatusCode status;
	private final String payLoad;
	private final byte[] binaryData;
	private final Exception error;
	
	private long mCommandRoundtripTime;		//round-trip time of the command
	
	DmccResponse(int commandId, int responseId, DmccResponseStatusCode status,
			String payLoad, byte[] binaryData) {
		this.commandId = commandId;
		this.responseId = responseId;
		this.status = status;
		this.payLoad = payLoad;
		this.binaryData = binaryData;
		this.error = null;
	}
	
	/**
	 * Error response: commandId and responseId are -1, status is INVALID_STATUS_CODE, and payload
	 * and binary data are null. Only this constructor sets a non-null error.
	 */
	DmccResponse(Exception e) {
		this.error = e;
		this.commandId = -1;
		this.responseId = -1;
		this.status = DmccResponseStatusCode.INVALID_STATUS_CODE;
		this.payLoad = null;
		this.binaryData = null;
	}
	
	/* getters, setters, etc. */
	/**
	 * Returns binary data from DMCC response.
	 * @return binary data from the DMCC response, or <code>null</code>
	 * if the response does not contain binary data.
	 */
	public byte[] getBinaryData(){
		return binaryData;
	}
	
	final int getCommandId() {
		return commandId;
	}
	
	/** 
	 * Returns the exception associated with this response, or
	 * <code>null</code> if there was no exception.
	 * @return the exception, or <code>null</code> if there was
	 * no exception.
	 */
	public Exception getError() {
		return error;
	}
	
	/**
	 * Returns string payload from DMCC response.
	 * @return the string payload, or <code>null</code> if the DMCC response
	 * does not contain a string payload.
	 */
	public String getPayLoad(){
		return payLoad;
	}
	
	/**
	 * Returns the absolute response identifier.
	 * @return the absolute response identifier
	 */
	public int getResponseId() {
		return this.responseId;
	}
	
	final DmccResponseStatusCode getStatus() {
		return this.status;
	}
	
	/**Returns status code defined in Protocol (NO_ERROR is status OK).
	 * 
	 * @return status code
	 */
	public int getStatusCode() {
		// A null status reports NO_ERROR (0). Error responses report -1 from INVALID_STATUS_CODE.
		return (this.status == null) ? 
			DmccResponseStatusCode.NO_ERROR.getValue():this.status.getValue();
	}
	
	/**
	 * This is the only field that can change after construction, and equals and hashCode both read
	 * it.
	 */
	final void setCommandRoundtripTime(long commandRoundtripTime) {
		mCommandRoundtripTime = commandRoundtripTime;
	}
	
	/* *** Methods from java.lang.Object *** */
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || this.getClass() != obj.getClass()) return false;
		DmccResponse thatObj = (DmccResponse) obj;
		// Binary data is compared by content. Round-trip time is included, so two otherwise
		// identical responses with different timings are not equal.
		return ((commandId == thatObj.commandId)
				&& (responseId == thatObj.responseId)
				&& (mCommandRoundtripTime == thatObj.mCommandRoundtripTime)
				&& (status == thatObj.status)
				&& (Objects.equals(payLoad, thatObj.payLoad))
				&& (Arrays.equals(binaryData, thatObj.binaryData))
				&& (Objects.equals(error, thatObj.error)));		
	}
	
	@Override
	public final int hashCode() {
		// This must hash the same fields that equals compares. Arrays.hashCode hashes binary data
		// by content to match Arrays.equals. Setting the round-trip time changes the hash.
		return 31 * Objects.hash(commandId, responseId, status, payLoad, 
				error, mCommandRoundtripTime) + Arrays.hashCode(binaryData);		
	}
	
}
