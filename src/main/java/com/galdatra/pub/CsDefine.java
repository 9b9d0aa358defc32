/*
 * Shared constants for a client/server protocol: character sets for validating names, length
 * limits, command sub-codes, event and task flags, error codes and user privilege bits. Sub-code
 * groups such as MF_, UF_ and AS_ are sequential values to compare by equality, while flag and
 * privilege groups use distinct bits that are combined with | and tested with &. Members declared
 * without public are visible only inside this package.
 */
package com.galdatra.pub;

public class CsDefine {
	/**
	 * Suits the charSet of ToolKit.allInCharSet, which accepts a string only when each character
	 * appears here: ASCII letters, digits, underscore, dot and hyphen; a space makes the check
	 * fail, and an empty string passes because there is nothing to check.
	 */
	public static final String ArrayNameCharSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_.-";
	public static final String NumberCharSet = "0123456789";
	
	public static final int ARRAYNAME_CHAR_SET_TYPE = 1;
	public static final int NUMBER_CHAR_SET_TYPE = 2;
	public static final int CS_INTERFACE_VERSION = 0x1000000;
	public static final int MAX_HOST_NAME_LEN = 64;
	public static final int MAX_USER_NAME_LEN = 64;
	public static final int MAX_PASS_WORD_LEN = 64;
	public static final int MAX_MAIL_ADDRESS_LEN = 64;
	public static final int MAX_LOG_RECORD_LEN = 512;
    
    public  static final int USER_FLAG_SYS_USER = (0x02);

	// event type definitions.
	public static final byte ET_INFORMATION = 'I'; // information
	public static final byte ET_WARNING = 'W';	   // warning
	public static final byte ET_ERROR = 'E';	   // error
	
    // for CSCFG_CMD_SITE_MANAGEMENT.
    public static final byte MF_ADD_NEW                         = 0x00;
    /**
     * Like MF_ADD_NEW (0) these are sequential codes, not bits: MF_DELETE_ENTRY is 3, the same
     * value as MF_SET_FLAGS | MF_SET_NAME, so they must be compared with ==.
     */
    public static final byte MF_SET_FLAGS                       = 0x01;
    public static final byte MF_SET_NAME                        = 0x02;
    public static final byte MF_DELETE_ENTRY                    = 0x03;
    
    // for CSCFG_CMD_USER_MANAGEMENT.
    public static final byte UF_ADD_NEW                         = 0x00;
    public static final byte UF_SET_PASSWORD                    = 0x01;
    public static final byte UF_SET_PRIVILEGE                   = 0x02;
    public static final byte UF_DELETE_USER                     = 0x03;
    
    /**
     * Sequential status codes 1 to 9, three per operation in start, abort, complete order;
     * AS_REBUILD_COMPLETE (3) equals START | ABORT, so compare them with == rather than as bits.
     */
    public static final int AS_REBUILD_START                = 0x00000001;
    public static final int AS_REBUILD_ABORT                = 0x00000002;
    public static final int AS_REBUILD_COMPLETE             = 0x00000003;
    public static final int AS_VERIFY_START                 = 0x00000004;
    public static final int AS_VERIFY_ABORT                 = 0x00000005;
    public static final int AS_VERIFY_COMPLETE              = 0x00000006;
    public static final int AS_INITIALIZE_START             = 0x00000007;
    public static final int AS_INITIALIZE_ABORT             = 0x00000008;
    public static final int AS_INITIALIZE_COMPLETE          = 0x00000009;
    
    // for CSCFG_CMD_CHANGE_NOTIFY
    public static final byte DISABLE_EVENT_NOTIFY                = 0;
    public static final byte ENABLE_EVENT_NOTIFY                 = 1;
    
   // PCT Task management
    public static final byte TASK_COMMAND_ADD_NEW                 = 1;
    public static final byte TASK_COMMAND_DEL_ENTRY               = 2;
    public static final byte TASK_COMMAND_EDIT_ENTRY              = 3;
    
     // event flags
    static final byte EF_KEEP_SILENT   = 0x00;	// do some operations silently.
    /**
     * EF_KEEP_SILENT is zero, so it cannot be tested with &; it stands for none of the single-bit
     * flags 0x01, 0x02 and 0x04 being set.
     */
    static final byte EF_NOTIFY_USER   = 0x01;	// notify some user.
	static final byte EF_REFRESH_DATA  = 0x02;	// refresh user agent data manually.
	static final byte EF_SERVER_DOWN   = 0x04;	// server is down.
    
    // mail server flags.
    static final byte MSF_SERVER_NEED_AUTH               	= 0x01;	// need to login first
    static final byte MSF_DISABLE_MAIL_NOTIFY            	= 0x02;	// don't send email
    
    // server report error type
    static final byte MRF_INFORMATION_NOTIFY 			= 0x01;	// report Information event
    /**
     * These report bits combine, e.g. warnings plus errors is 0x02 | 0x04 = 0x06.
     */
    static final byte MRF_WARNING_NOTIFY     			= 0x02;	// report Warning event
    static final byte MRF_ERROR_NOTIFY       			= 0x04;	// report Error event

    // CS_SERVER_INFOS.afFlags
    static final int AF_SERVER_SVRPORT                              = 0x00000001;
    static final int AF_SERVER_EVTPORT                              = 0x00000002;
    static final int AF_SERVER_AUTHTYPE                             = 0x00000004;

    //PCT task flag
      static final byte TASK_FLAG_ENABLED                          = 0x40;
      /**
       * Bits 0x10, 0x20 and 0x40 carry verify, rebuild and enabled, and the low four bits 0x01 to
       * 0x08 the schedule; an enabled daily rebuild is 0x40 | 0x20 | 0x02 = 0x62.
       */
      static final byte TASK_FLAG_VERIFY                           = 0x10;
      static final byte TASK_FLAG_REBUILD                          = 0x20;
     static final byte TASK_FLAG_ONE_TIME                          = 0x01;
     static final byte TASK_FLAG_DAILY                             = 0x02;
     static final byte TASK_FLAG_WEEKLY                            = 0x04;
     static final byte TASK_FLAG_MONTHLY                           = 0x08;
       
    // global error code.
    public static final int CS_ERROR_SUCCESS                = 0x00000000;
    public static final int CS_ERROR_FAILURE                = 0xFFFFFFFF;   // -1

    // for all command routine.
    public static final int CS_ERROR_PACKET                 = 0xC0000001;
    public static final int CS_ERROR_INVALID_CONNECTION     = 0xC000000C;           
    
    // for CSCMD_LOGIN
    public static final int CS_ERROR_INVALID_USER           = 0x00000001;
    /**
     * CS_ERROR_INVALID_USER above is positive 1 while these are negative, so a sign test alone
     * does not separate every error code from CS_ERROR_SUCCESS (0).
     */
    public static final int CS_ERROR_INVALID_USERNAME       = 0xC0000002;
    public static final int CS_ERROR_INVALID_PASSWORD       = 0xC0000003;
    public static final int CS_ERROR_USER_EXISTS            = 0xC0000004;
    public static final int CS_ERROR_NO_MORE_RECS           = 0xC0000005;
    public static final int CS_ERROR_INVALID_REQUEST        = 0xC0000006;
    public static final int CS_ERROR_INSUFFICIENT_MEMORY    = 0xC0000007;
    public static final int CS_ERROR_DRIVER_RETURN_ERROR    = 0xC0000008;
    public static final int CS_ERROR_TIME_OUT               = 0xC0000009;
    public static final int CS_ERROR_CONNECTION_BROKEN      = 0xC000000A;
    
    public static final int CS_ERROR_MAILADDR_EXISTS        = 0xC000000F;

    public static final int CS_ERROR_DATA_NOT_AVAILABLE     = 0xC0000010;        
    public static final int CS_ERROR_SERVER_REFUSED	    = 0xC0000011;

	// user privileges.
    public static final int PRV_COUNT						= 15;
	/**
	 * Privileges are single bits of an int mask; a mask holds a privilege when (mask & PRV_x) !=
	 * 0.
	 */
	public static final int PRV_CREATE_ARRAY			= 0x00000001;
	public static final int PRV_DELETE_ARRAY	        = 0x00000002;
	public static final int PRV_RENAME_ARRAY	        = 0x00000004;
	public static final int PRV_REBUILD_ARRAY	        = 0x00000008;
	public static final int PRV_VERIFY_ARRAY  			= 0x00000010;
	public static final int PRV_INITIALIZE_ARRAY 		= 0x00000020;
    public static final int PRV_DUPLICATE_ARRAY			= 0x00000040;
	/**
	 * Union of the seven array bits 0x01 through 0x40, i.e. 0x7F; a mask ANDed with it is nonzero
	 * if any one array privilege is present.
	 */
	public static final int PRV_ARRAY_MANAGEMENT		= (PRV_CREATE_ARRAY | PRV_DELETE_ARRAY | PRV_RENAME_ARRAY | 
												 PRV_REBUILD_ARRAY | PRV_VERIFY_ARRAY | PRV_INITIALIZE_ARRAY |
                                                 PRV_DUPLICATE_ARRAY);
    public static final int PRV_SPARE_REMOVE					= 0x00010000;
    public static final int PRV_SPARE_ADD					= 0x00020000;
	/**
	 * Equals 0x00030000, both spare bits.
	 */
	public static final int PRV_SPARE_MANAGEMENT	    = (PRV_SPARE_ADD | PRV_SPARE_REMOVE);
	
	// for CSCFG_CMD_USER_MANAGEMENT
	public static final int PRV_USER_MANAGEMENT			= 0x00100000;
	public static final int PRV_MAIL_SETTING				= 0x00200000;
	public static final int PRV_RESTART_SYSTEM			= 0x00400000;	
	public static final int PRV_EVENT_CLEAR				= 0x00800000;
	public static final int PRV_DEVICE_SMART				= 0x01000000;
    public static final int PRV_DEVICE_SETFAN			= 0x02000000;	
    public static final int PRV_DEVICE_SETVOLTAGE		= 0x04000000;	
    public static final int PRV_DEVICE_BEEPCTR			= 0x08000000;	
	/**
	 * Equals 0x0F000000, the four device bits 0x01000000 through 0x08000000; (mask &
	 * PRV_DEVICE_MANAGEMENT) == PRV_DEVICE_MANAGEMENT checks that all four are held.
	 */
	public static final int PRV_DEVICE_MANAGEMENT 	= (PRV_DEVICE_SMART | PRV_DEVICE_SETFAN | 
 												 PRV_DEVICE_SETVOLTAGE | PRV_DEVICE_BEEPCTR);                                                 
												 
												       
	public static final int PRV_SET_SERVER_PARAM  		= 0x10000000;
    /**
     * This is the highest bit used, leaving 0x40000000 and the sign bit 0x80000000 free in the int
     * mask.
     */
    public static final int PRV_TASK_MANAGEMENT           = 0x20000000;
    
}
