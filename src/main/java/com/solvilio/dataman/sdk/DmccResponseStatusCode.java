package com.solvilio.dataman.sdk;

/**Defines the status code of a DMCC response.
 * 
 * */
enum DmccResponseStatusCode{
		/*Invalid for default object construction*/
		INVALID_STATUS_CODE(-1),
		/*General result types*/
		NO_ERROR(0), READ_STRING(1), AUTO_RESPONSE(2), XML_RESULT(3), XML_STATISTICS(4),
		IMAGE(5), IMAGE_GRAPHICS(6), TRAINIG_RESULT(7), AUTO_TRAIN_BRIGHT(8),
		AUTO_TRAIN_STRING(9), CODE_QUALITY_DATA(10),AUTO_TRAIN_FOCUS(11),
		/*Status message*/
		STATUS_EVENT(12),
		/*Error Types*/
		UNDEFINED_ERROR(100), INVALID_COMMAND(101),
		INVALID_PARAM_OR_MISSING_FEATURE(102), INCORRECT_CHECKSUM(103),
		PARAMETER_REJECTED(104),
		READER_OFFLINE(105);
		
		/**
		 * These are the numeric codes that getStatusCode returns. Codes 100 and above are error
		 * types, and 0 to 12 are results or status messages.
		 */
		private int value;
		
		DmccResponseStatusCode(int value){
			this.value = value;
		}
		
		/**Returns value associated with the status code
		 * 
		 * @return status code value
		 */
		public final int getValue(){
			return this.value;
		}
}
