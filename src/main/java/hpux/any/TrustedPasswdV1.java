package hpux.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import unix.utils.password.EncryptedPassword;
import unix.utils.password.EncryptionMgr;
import unix.utils.password.InvalidEncryptionException;

/**
 * <p>HPUX Trusted Password File Version 1 collector retrieves password file protected attributes
 * in the databases from /tcb/files/auth path and it also lists the content of the /etc/default/security file.
 * The database is a file set of all users stored in the /tcb/files/auth/first-letter-of-username/username
 * path along with the default database /tcb/files/auth/system/default.
 *
 * <p>The following OS files are accessed and the following APIs are called.
 * <ul>
 *  <li>/etc/passwd
 *  <li>/tcb/files/auth/system/default
 *  <li>/tcb/files/auth/first-letter-of-username/username
 *  <li>/etc/default/security
 *  <li>EncryptionMgr.isAccountActive(), EncryptionMgr.getEncryption(), EncryptedPassword.getEncryptionType()
 * </ul>
 *
 * <p>If /tcb/files/auth/system/default does not exist the system is not running in trusted mode and
 * a single row with TRUSTED_MODE_ENABLED set to 0 is returned for the user table.
 * If the /tcb/files/auth/first-letter-of-username/username file does not exist for a user,
 * that user is not added to the collected data and a warning is logged.
 *
 * @see java.util.Hashtable
 * @see java.util.Vector
 * @see com.ibm.jac.Collector
 * @see com.ibm.jac.CollectorV2
 * @see com.ibm.jac.Message
 */
public class TrustedPasswdV1
extends CollectorV2 {

	private static final int RELEASE = 2;
	/**
	 * Index 0 is the user table and index 1 the security-defaults table. TABLE_DEFINITION, the
	 * returned Message array and columnDataV use the same indices.
	 */
	private static final String TABLENAME[] = new String[2];
	private static final String DESCRIPTION =
	"Description: Returns password attributes of users on trusted system, from " +
	"protected password database files /tcb/files/auth/*/*. In addition content of the " +
	"/etc/default/security file is provided.\n" +
	"Default parameters: USER: All users in /etc/passwd file";
	private static final String COMPATIBLE_OS[] = new String[]{"HP-UX"};
	private static final String PARAMETERS[] = new String[]{"USER"};

	/**
	 * These serve both as column lengths and as truncation limits in gatherSecurityDefaults, so
	 * stored strings always fit their columns.
	 */
	private static final int MAX_SECDEF_PARAMETER = 32;
	private static final int MAX_SECDEF_CHAR_VALUE = 128;

	private static final CollectorTable.Column TABLE_DEFINITION[][] = new CollectorTable.Column[][] {
		{ // user info
			new CollectorTable.Column("USER_NAME", Types.VARCHAR,MAX_SECDEF_PARAMETER), // length matches secdefs column parameter 
			new CollectorTable.Column("LAST_CHANGE",Types.TIMESTAMP, 0),
			new CollectorTable.Column("MIN_AGE",Types.INTEGER, 0),
			new CollectorTable.Column("MAX_AGE",Types.INTEGER, 0),
			new CollectorTable.Column("WARN_DAYS",Types.INTEGER, 0),
			new CollectorTable.Column("EXPIRE",Types.TIMESTAMP, 0),
			new CollectorTable.Column("LAST_SUCCESS_LOGIN_TIME",Types.TIMESTAMP, 0),
			new CollectorTable.Column("LAST_SUCCESS_LOGIN_TERMINAL",Types.VARCHAR,MAX_SECDEF_CHAR_VALUE), // length matches secdefs column
			new CollectorTable.Column("LAST_FAILED_LOGIN_TIME",Types.TIMESTAMP, 0),
			new CollectorTable.Column("LAST_FAILED_LOGIN_TERMINAL",Types.VARCHAR, MAX_SECDEF_CHAR_VALUE),
			new CollectorTable.Column("MAX_LENGTH", Types.INTEGER, 0),
			new CollectorTable.Column("LIFE",Types.INTEGER, 0),
			new CollectorTable.Column("IS_NULL_ALLOWED",Types.SMALLINT, 0),
			new CollectorTable.Column("MAX_FAILED_LOGIN_ALLOWED",Types.INTEGER, 0),
			new CollectorTable.Column("MAX_TIME_BETWEEN_LOGINS",Types.INTEGER, 0),
			new CollectorTable.Column("USER_PICK_PASSWD", Types.SMALLINT, 0),
			new CollectorTable.Column("USER_GENERATE_PASSWD",Types.SMALLINT, 0),
			new CollectorTable.Column("PASSWD_RESTRICTION",Types.SMALLINT, 0),
			new CollectorTable.Column("BOOT_AUTHENTICATION",Types.SMALLINT, 0),
			new CollectorTable.Column("IS_ACCOUNT_ACTIVE",Types.SMALLINT, 0),
			new CollectorTable.Column("IS_PASSWD_EMPTY",Types.SMALLINT, 0),
			new CollectorTable.Column("IS_PASSWD_ENCRYPT_USERNAME",Types.SMALLINT, 0),
			new CollectorTable.Column("IS_MD5", Types.SMALLINT, 0),
			new CollectorTable.Column("IS_BLOWFISH", Types.SMALLINT, 0),
			new CollectorTable.Column("IS_DES", Types.SMALLINT, 0),
			new CollectorTable.Column("TRUSTED_MODE_ENABLED",Types.SMALLINT, 0)
		},
		{ // info from etc/default/security
			new CollectorTable.Column("PARAMETER", Types.VARCHAR,MAX_SECDEF_PARAMETER), 
			new CollectorTable.Column("CHAR_VALUE", Types.VARCHAR, MAX_SECDEF_CHAR_VALUE),
			new CollectorTable.Column("INT_VALUE", Types.INTEGER, 0)
		}
	};

	private final String COLLECTOR_NAME = this.getClass().getName();
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * The catalog name follows the runtime class name, so a subclass looks up its own catalog.
	 */
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	private static final String EXECUTE_METHOD_NAME = "executeV2()";
	
	private static final String BASE_PATH = "/tcb/files/auth/";
	private static final String DEFAULT_TRUST_FILE = BASE_PATH + "system/default";
	private static final String DEFAULT_PASSWD_FILE = "/etc/passwd";
	private static final String DEFAULT_SECURITY_FILE = "/etc/default/security";
	private static final short TRUE = 1;
	private static final short FALSE = 0;
	
	private Hashtable defAttributes = null;
	private static final Vector ovAttributes = new Vector(20);
	
	static {
		// The order of these names is the column order of the user table. getRecord stores each
		// attribute at ovAttributes.indexOf(name), so u_name lands in USER_NAME (0) and u_bootauth
		// in BOOT_AUTHENTICATION (18). Inserting or reordering a name here, or a column in
		// TABLE_DEFINITION, shifts every later value. u_pwd sits at 19, which is
		// IS_ACCOUNT_ACTIVE, so it is never stored by index.
		ovAttributes.addElement("u_name");
		ovAttributes.addElement("u_succhg");
		ovAttributes.addElement("u_minchg");
		ovAttributes.addElement("u_exp");
		ovAttributes.addElement("u_pw_expire_warning");
		ovAttributes.addElement("u_acct_expire");
		ovAttributes.addElement("u_suclog");
		ovAttributes.addElement("u_suctty");
		ovAttributes.addElement("u_unsuclog");
		ovAttributes.addElement("u_unsuctty");
		ovAttributes.addElement("u_maxlen");
		ovAttributes.addElement("u_life");
		ovAttributes.addElement("u_nullpw");
		ovAttributes.addElement("u_maxtries");
		ovAttributes.addElement("u_llogin");
		ovAttributes.addElement("u_pickpw");
		ovAttributes.addElement("u_genpwd");
		ovAttributes.addElement("u_restrict");
		ovAttributes.addElement("u_bootauth");
		ovAttributes.addElement("u_pwd");
	}	
	private static final int SECDEF_PARAMETER = 0;
	private static final int SECDEF_CHAR_VALUE = 1;
	private static final int SECDEF_INT_VALUE = 2;
	private static final String SECDEF_FILEPATH_PARAMETER = "Security_filepath";

	// column indexes of the values derived from the password
	static final int F_ACCOUNT_ACTIVE = 19;
	/**
	 * These follow F_ACCOUNT_ACTIVE and must stay equal to the positions of IS_PASSWD_EMPTY
	 * through IS_DES (20 to 24) in the user table definition.
	 */
	static final int F_PASS_EMPTY = 20;
	static final int F_PASS_SAME_AS_UNAME = 21;
	static final int F_IS_MD5 = 22;
	static final int F_IS_BLOWFISH = 23;
	static final int F_IS_DES = 24;

    static {
	    TABLENAME[0] = "HPUX_TRUSTED_PASSWD_V1";
	    TABLENAME[1] = "HPUX_TRUSTED_PASSWD_SECDEF_V1";
	}
	
	/**
	* Standard method.  Returns what os the collector works on.  Only HP-UX.
	* 
	* @return a string array containing all the OSes which will be returned
	* @see com.ibm.jac.Collector#getCompatibleOS()
	**/
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
		
	/**
	* Standard method.  Returns the Collector version number
	* 
	* @return the release number of the collector
	* @see com.ibm.jac.Collector#getReleaseNumber()
	**/
	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	* Standard method.  Returns the Collector description.
	* 
	* @return a string containing a description of the collector
	* @see com.ibm.jac.Collector#getDescription()
	**/
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	* Standard method.  Returns the Collector expected parameters. 
	* 
	* @return a vector contain all the expected parameters for collector
	* @see com.ibm.jac.Collector#getParameters()
	**/
	public Vector getParameters() {
		Vector retval=new Vector();
		retval.addAll(Arrays.asList(PARAMETERS));
		return(retval);
	}

	/**
	* Standard method.  Returns what tables the Collector works on.
	* 
	* @return an array of all the CollectorTables which will be returned
	* @see com.ibm.jac.CollectorV2#getTables()
	**/
	public CollectorV2.CollectorTable[] getTables() {
		CollectorV2.CollectorTable[] retvalArray = 
			new CollectorV2.CollectorTable[TABLENAME.length];
		for (int tableIndex = 0; tableIndex < TABLENAME.length; tableIndex++) {
			retvalArray[tableIndex] = new CollectorV2.CollectorTable(TABLENAME[tableIndex]);
			for (int columnIndex = 0; columnIndex < TABLE_DEFINITION[tableIndex].length; columnIndex++) {
				retvalArray[tableIndex].addColumn(TABLE_DEFINITION[tableIndex][columnIndex]);
			}
		}
		return retvalArray;
	}

	/**
	* Standard method, does the work of the method
	* 
	* @return a Message[] containing the results from running on the os
	* @see com.ibm.jac.CollectorV2#executeV2()
	**/
	public Message[] executeV2() {
		Message retval[] = null;
		File trustFile = null;
		File securityFile = null;
		Vector[] columnDataV = null;

		entry(this, EXECUTE_METHOD_NAME);

		/**
		 * Set up the TABLES
		 */
		retval = new Message[TABLENAME.length];
		columnDataV = new Vector[TABLENAME.length];

		// get the columns and amount of table
		CollectorV2.CollectorTable[] theTables = getTables();
		
		for (int tableIndex = 0; tableIndex < TABLENAME.length; tableIndex++) {
			retval[tableIndex] = new Message(TABLENAME[tableIndex]);

			columnDataV[tableIndex] = theTables[tableIndex].getColumns();
			String[] colNames = new String[columnDataV[tableIndex].size()];
		      
			for(int columnIndex = 0; columnIndex < columnDataV[tableIndex].size(); columnIndex++) {
				CollectorV2.CollectorTable.Column aColumn = 
					(CollectorV2.CollectorTable.Column)(columnDataV[tableIndex].elementAt(columnIndex));
				colNames[columnIndex] = aColumn.getName();
			}
			// Row 0 of each data vector is the column-name header. gatherTrustPasswords and
			// gatherSecurityDefaults read its length as the column count, so it must be added
			// before any data row.
			retval[tableIndex].getDataVector().addElement(colNames);
		}

		trustFile = new File(DEFAULT_TRUST_FILE);
		if (trustFile.exists()) {
			gatherTrustPasswords(retval,trustFile);
		} else {
			/*
			 * If the trusted mode file does not exit, the system is not
			 * running in trusted mode.  This is not an exceptional
			 * situation.  Indicate this in the data returned from
			 * this query.
			 */
			int columnCount = columnDataV[0].size();
			Object[] anObject = new Object[columnCount];
			// Only TRUSTED_MODE_ENABLED, the last column, is set, to 0. Every other column of this
			// single row stays null.
			anObject[columnCount-1] = new Short(FALSE);
			retval[0].getDataVector().addElement(anObject);
		}
		
		/*
		 * Now gather the default security parms from /etc/default/security
		 */
		securityFile = new File(DEFAULT_SECURITY_FILE);
		if (securityFile.exists()) {
			gatherSecurityDefaults(retval, securityFile);
		} else {
		    // add a row with only the filepath parameter
		    Object[] anObject = new Object[columnDataV[1].size()];
		    // Without the file, the table still gets its Security_filepath row, with both values
		    // null.
		    anObject[0] = SECDEF_FILEPATH_PARAMETER;
		    anObject[1] = null;
		    anObject[2] = null;
		    retval[1].getDataVector().addElement(anObject);
		}
		
		return retval;
	}

	/**
	 * This method will be used to gather entries from 
	 * /etc/default/security and return that information
	 * using the retval Message array
	 * 
	 * @param retval
	 * @param securityFile
	 */
	protected void gatherSecurityDefaults(Message[] retval, File securityFile) {
		HashMap<String, String> fileMap = new HashMap<String,String>();
		BufferedReader inr = null;
		String line = null;
		String secdefParm = null;
		String secdefCharValue = null;
		Integer secdefIntValue = null;
		int columnCount = 0;
		
		if (securityFile == null) {
			return;
		} 
		
		// Only need to add in the filepath once since only
		// one file will be used to obtain this data.
		columnCount = ((String[])retval[1].getDataVector().get(0)).length;
		String[] anObject = new String[columnCount];
		// The first row names the file read, truncated to MAX_SECDEF_CHAR_VALUE characters to fit
		// CHAR_VALUE. It is added even if reading fails later, and rows parsed before a read error
		// are still emitted.
		anObject[SECDEF_PARAMETER] = SECDEF_FILEPATH_PARAMETER;
		secdefCharValue = securityFile.getAbsolutePath();
		if (secdefCharValue.length() > MAX_SECDEF_CHAR_VALUE) {
			secdefCharValue = secdefCharValue.substring(0, MAX_SECDEF_CHAR_VALUE);
		}
		anObject[SECDEF_CHAR_VALUE] = secdefCharValue;
		anObject[SECDEF_INT_VALUE] = null;
		// column 2 is null
		retval[1].getDataVector().addElement(anObject);
		
		try {
			inr = new BufferedReader(new FileReader(securityFile));
			while((line = inr.readLine()) != null) {
				// ignore the line if it has no data or starts with a comment
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				//if not, then its either an entry like: 
				// recognized_key=entry (valid)
			
				StringTokenizer st = new StringTokenizer(line,"=");
				// StringTokenizer drops empty tokens, so "a==b" counts as two tokens and is
				// accepted. "a=", "=b" and "a=b=c" are logged as not valid. A repeated key keeps
				// its last value.
				if (st.countTokens() == 2) {
					fileMap.put(st.nextToken(),st.nextToken());
				} else {
					// otherwise, format is invalid.
					logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG, "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.", new Object[]{securityFile.getAbsolutePath(), line});
				}
			}
		} catch (FileNotFoundException e) {
			inr = null;
			logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.", new Object[]{DEFAULT_SECURITY_FILE});
		} catch (IOException e) {
			logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{DEFAULT_SECURITY_FILE});
		} finally {
			try {
				if (inr != null)
					inr.close();
			} catch (Exception dropit) {
			}
		}
		// Rows come out in HashMap order, not file order. Keys are trimmed only here, so "A" and
		// "A " from the file become two rows with the same PARAMETER.
		for (Iterator iter = fileMap.keySet().iterator();iter.hasNext();) {
			String fileKey = (String)iter.next();
			secdefParm = fileKey.trim();
			secdefCharValue = fileMap.get(fileKey).trim();
			secdefIntValue = null;
			try {
				// A value that parses as an integer goes to INT_VALUE only, in its string form.
				// Anything else goes to CHAR_VALUE only.
				secdefIntValue = Integer.valueOf(secdefCharValue);
				secdefCharValue = null; // only set the char or int, not both
			} catch (NumberFormatException e) {
				// this is expected, nothing else done
				// the value is passed as a char value
			}
			
			// will need to add an appropriate row
			anObject = new String[columnCount];
			// Parameter and char value are cut to the column lengths of 32 and 128 characters.
			anObject[SECDEF_PARAMETER] = secdefParm.length() > MAX_SECDEF_PARAMETER ? 
					secdefParm.substring(0, MAX_SECDEF_PARAMETER) : secdefParm;
			anObject[SECDEF_CHAR_VALUE] = secdefCharValue != null ? (secdefCharValue.length() > MAX_SECDEF_CHAR_VALUE ?
					secdefCharValue.substring(0, MAX_SECDEF_CHAR_VALUE) : secdefCharValue) : null;
			anObject[SECDEF_INT_VALUE] = secdefIntValue != null ? secdefIntValue.toString() : null;
			retval[1].getDataVector().addElement(anObject);
		}
	}

	protected void gatherTrustPasswords(Message[] retval, File trustFile) {
		boolean noUserParameter = false;
		Hashtable attributes = null;
		Vector<String> inputUsers = null;
		Vector<String> allUsers = null;
		Vector<String> excludedUsers = null;
		Object anObject[] = null;
		int columnCount = 0;
		File passwdFile = null;
		columnCount = ((String[])retval[0].getDataVector().get(0)).length;

		try {
			passwdFile = new File(DEFAULT_PASSWD_FILE);
			// Without /etc/passwd, neither user rows nor the default row are produced, and the
			// user table keeps only its header.
			if (!passwdFile.exists()) {
				exit(this, EXECUTE_METHOD_NAME);
				errorMessage("HCVHC0003E", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[]{DEFAULT_PASSWD_FILE});
				return;
			}

			//Gets the user name from the input parameters
			inputUsers = getParameterValues(PARAMETERS[0]);
			removeNullEmptyValues(inputUsers);
			// This is decided before getExcludedUsers moves "!" names out of inputUsers. A
			// parameter list holding only "!" names still suppresses the default row, while
			// getUsers then reads every user except the excluded ones.
			if (inputUsers.size() > 0) {
				noUserParameter = false;
			} else {
				noUserParameter = true;
			}
			
			excludedUsers = getExcludedUsers(inputUsers);
			try {
				allUsers = getUsers(passwdFile, inputUsers, excludedUsers);
			} catch (FileNotFoundException e) {
				exit(this, EXECUTE_METHOD_NAME);
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.", new Object[]{DEFAULT_PASSWD_FILE});
				return;
			} catch (IOException e) {
				exit(this, EXECUTE_METHOD_NAME);
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{DEFAULT_PASSWD_FILE});
				return;
			}

			// inputUsers now holds only the requested names that getUsers did not find, so each
			// name left here is reported as missing.
			for (int j = 0; j < inputUsers.size(); j++) {
				logMessage("HCVHC0024W", COMMON_MESSAGE_CATALOG, "The user {0} does not exist.", new Object[]{inputUsers.elementAt(j)});
			}

			/** 
			 * Parse the /tcb/files/auth/system/default file and retrieve
			 * the default values, not user attributes are stored in 
			 * this field
			 */
			try {
				defAttributes = parseFile(trustFile, true);
			} catch (FileNotFoundException e) {
				logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.", new Object[]{DEFAULT_TRUST_FILE});
			} catch (IOException e) {
				logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{DEFAULT_TRUST_FILE});
			}

			if (defAttributes != null) {
				anObject = getRecord(defAttributes,columnCount, "default");
				/** 
				 * The "default" record is returned only when there are no input parameters.
				 * Clients can get this information by looking for u_name with value "default"
				 */
				if (noUserParameter) {
					retval[0].getDataVector().addElement(anObject);
				} 
			}

			anObject = null;
			attributes = null;
			if (allUsers != null) {
				for (int i = 0; i < allUsers.size(); i++) {
					String uName = allUsers.elementAt(i);
					// Names are non-empty here because getUsers skips lines with an empty first
					// field, so substring(0, 1) cannot fail. The first letter names the directory,
					// e.g. "root" maps to /tcb/files/auth/r/root.
					String firstLetter = uName.substring(0, 1);
					String filePath = BASE_PATH + firstLetter + "/" + uName;
					try {
						File userAuthFile = new File(filePath);
						if (!userAuthFile.exists()) {
							logMessage("HCVHA0000W", COLLECTOR_MESSAGE_CATALOG, "File {0} does not exist for user {1}.", new Object[]{filePath,uName});
						} else {
							attributes = parseFile(userAuthFile, false);
							if (attributes != null) {
								anObject = getRecord(attributes,columnCount, uName);
								retval[0].getDataVector().addElement(anObject);
							}
						}
					} catch (FileNotFoundException e) {
						logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.", new Object[]{filePath});
					} catch (IOException e) {
						logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.", new Object[]{filePath});
					}
				}
			}
		} catch (Exception e) {
				exit(this, EXECUTE_METHOD_NAME);
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.", new Object[]{COLLECTOR_NAME,EXECUTE_METHOD_NAME,e.getClass().getName()});
				return;
		}
		exit(this, EXECUTE_METHOD_NAME);
	}
	
	private Hashtable parseFile(File authFile, boolean isDefault) 
	throws FileNotFoundException, IOException{
		
		String lineString = null;
		String attributeName  = null;
		Vector lineVector = null;
		Hashtable attributes = new Hashtable();
		ArrayList allLines = null;
		int index = -1;
		
		entry(this, "parseFile");
		allLines = getValidLines(authFile);
		if (allLines == null) {
			exit(this, "parseFile");
			return null;
		} else {
			for (int i = 0; i < allLines.size(); i++) {
				lineString = (String) allLines.get(i);

				lineVector = getAllTokens(lineString, ':');
				for (int j = 0; j < lineVector.size(); j++) {
					attributeName = (String) lineVector.elementAt(j);
					// Empty tokens from "::", the "\" continuation mark and the trailing "chkent"
					// marker carry no attribute.
					if (attributeName.length() == 0 ||
						attributeName.equals("\\")  ||
						attributeName.equals("chkent")) {
							continue;
						} else {
							// For the default file, the first real token must be "default", else
							// the whole file is rejected with null. isDefault is cleared after
							// that one token, so the rest of the file is parsed as attributes. In
							// a user file, the leading user-name token falls into the flag branch
							// and is ignored unless it matches a name in ovAttributes.
							if (isDefault) {
								isDefault = false;
								if (attributeName.equals("default")) {
									attributes.put("u_name",attributeName);
								} else {
									exit(this, "parseFile");
									logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG, "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.", new Object[]{authFile.getName(), lineString});
									return null;
								}
							} else {
					
								/**
								 * attributes can be of the following forms
								 * attr=value
								 * attr#value
								 * attr   (flag set)
								 * attr@  (flag cleared)
								 */
								index = -1;
								// '=' is tested before '#', so "u_suctty=a#b" is stored as the
								// string "a#b". Values after '=' are kept as raw strings. Values
								// after '#' go through getAttributeValue and become Timestamp or
								// Integer.
								if ((index = attributeName.indexOf('=')) != -1) {
									String attrNameLocal = attributeName.substring(0, index);
									String attrValueLocal = attributeName.substring(index+1);
									if (ovAttributes.contains(attrNameLocal)){
										attributes.put(attrNameLocal,attrValueLocal );
									}
									
								} else if ((index = attributeName.indexOf('#')) != -1) {
									String attrNameLocal = attributeName.substring(0, index);
									String attrValueLocal = attributeName.substring(index+1);
									if (ovAttributes.contains(attrNameLocal)){
										Object obj = getAttributeValue(attrNameLocal, attrValueLocal);
										if (obj == null) {
											logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG, "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.", new Object[]{authFile.getName(), lineString});
										} else {
											attributes.put(attrNameLocal, obj );
										}
									}
								} else { // this would be a flag only, d_boot_authenticate is also accepted here
									boolean hasAtSign = false;
									if (attributeName.endsWith("@")) {
										attributeName = attributeName.substring(0, attributeName.length()-1);
										hasAtSign = true;
									}
									// the d_boot value is stored as the u_bootauth value
									if (ovAttributes.contains(attributeName) || attributeName.equals("d_boot_authenticate")) {
										// we don't actually want the d_ here, we are going to report on the boot value
										if (attributeName.equals("d_boot_authenticate")) {
											attributeName = "u_bootauth";
										}
										// the boot value depends on the default setting
										if (attributeName.equals("u_bootauth") && defAttributes !=null && defAttributes.get("u_bootauth") != null) {
											Short bootVal = (Short) defAttributes.get("u_bootauth");
											if (bootVal != null) {
												if (bootVal.intValue() == 1) { // if boot is activate, then the logic changes, :-0
													if (hasAtSign) {
														attributes.put(attributeName,new Short(FALSE));
													} else {
														attributes.put(attributeName,new Short(TRUE));
													}
												} else { // not turned on, need to turn this on
													attributes.put(attributeName,new Short(TRUE));
												}
											}
										} else { // just process flag data normally
											if (hasAtSign) {
												attributes.put(attributeName,new Short(FALSE));
											} else {
												attributes.put(attributeName,new Short(TRUE));
											}
										}
									}
								}
							}
						}
				}
			}
			exit(this, "parseFile");
			return attributes;
		}
	}
	
	/**
	 * Gets all the users matching user parameters. If there is no user supplied
	 * all the user names are returned. Also it filters out excluded users.
	 * 
	 * @param inFile
	 * @param userParamList
	 * @param excludeList
	 * @return Vector
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private Vector getUsers(File inFile,
						    Vector userParamList,
						    Vector excludeList)
						    throws FileNotFoundException, IOException {

		String inLine = null;
		String userName = null;
		Vector inVector = null;
		BufferedReader br = null;
		boolean more = true;
		Vector userList = new Vector();
	
		try {
			entry(this, "getUsers");
			br = new BufferedReader(new FileReader(inFile));
			// more becomes false once every requested name is found, so the rest of the file is
			// not read.
			while (more && ((inLine = br.readLine()) != null)) {
				//Get the user name
	
				inLine = inLine.trim();
				//Ignore the blank lines and the lines starting with + or -
				if ((inLine.length() == 0)
					|| inLine.startsWith("+")
					|| inLine.startsWith("-")) {
					continue;
				}
				//Get all the tokens from the current line
				inVector = getAllTokens(inLine, ':');
				
				// An empty first field, as in a line starting with ':', has no user name and is
				// logged and skipped.
				if (inVector.size() == 0 || ((String) inVector.elementAt(0)).length() == 0) {
					logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG , "An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.", new Object[] {"/etc/passwd", inLine});
					continue;
				}
				//Get the first column which is user name 
				userName = (String) inVector.elementAt(0);
	
				/*
				 * Found users are removed from the parameter list; once all
				 * requested users are found the rest of the file is skipped.
				 * If no users are supplied, the whole file is read.
				 */
				if (userParamList.isEmpty() || userParamList.contains(userName)) {
					if (!userParamList.isEmpty()) {
						// This removes names from the caller's inputUsers vector. When getUsers
						// returns, that vector holds only requested names never seen in the passwd
						// file. When names were requested, a name listed twice in the file is
						// added only once, because it is gone from the list after the first match.
						userParamList.remove(userName);
						if (userParamList.isEmpty()) {
							//If all the userParamList elements were processed.. skip all the rest
							more = false;
						}
					}
					//Check if that is not excluded before adding
					if (!excludeList.contains(userName)) {
						userList.addElement(userName);
					}
				}
			}
		} finally {
			exit(this, "getUsers");
			try {
				if (br != null)
					br.close();
			} catch (Exception dropit) {
			}
		}
			return userList;
		}
	/**
	 * @param inFile
	 * @return ArrayList
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private ArrayList getValidLines(File inFile)
	throws FileNotFoundException, IOException {

		BufferedReader br = null;
		ArrayList lineList = new ArrayList();
		String inString = null;

		entry(this, "getValidLines");
		try {
			br = new BufferedReader(new FileReader(inFile));
			while ((inString = br.readLine()) != null) {
				inString = inString.trim();
				if (inString.length() == 0) {
					continue;
				}
				//Add the valid lines to the array list
				lineList.add(inString);
			}
			
			// if the last line doesn't end with "chkent:", then there is no valid data to gather
			if (lineList.size() == 0 || !((String)lineList.get(lineList.size()-1)).endsWith("chkent:")) {
				logMessage("HCVHC0029W", COMMON_MESSAGE_CATALOG , "The file {0} exists but does not contain any valid data.", new Object[]{inFile.getName()});
				return null;
			}
			return lineList;
		} finally {
			exit(this, "getValidLines");
			try {
				if (br != null)
					br.close();
			} catch (Exception dropit) {
			}
		}
	}
	/**
	 * @param inputLine
	 * @param seperator
	 * @return Vector
	 */
	private Vector getAllTokens(String inputLine, char seperator) {
		int fromIndex = 0;
		int index = 0;
		Vector outVector;
		entry(this, "getAllTokens");
		outVector = new Vector();
		// Empty fields are kept, and the result always has at least one element: "a::b" gives "a",
		// "", "b", and "a:" gives "a", "".
		while ((index = inputLine.indexOf(seperator, fromIndex)) >= 0) {
			outVector.add(inputLine.substring(fromIndex, index));
			fromIndex = index+1;
		}
		outVector.add(inputLine.substring(fromIndex));
		exit(this, "getAllTokens");
		return outVector;
	}

	/**
	 * @param inpVector
	 */
	private void removeNullEmptyValues(Vector inpVector) {
		entry(this, "removeNullEmptyValues");
		// i is stepped back after a removal so the element shifted into slot i is checked too.
		for (int i = 0; i < inpVector.size(); i++) {
			if ((inpVector.elementAt(i) == null)
				|| ((String) inpVector.elementAt(i)).trim().length() == 0) {
				inpVector.remove(i);
				i--;
				continue;
			}
		}
		exit(this, "removeNullEmptyValues");
	}

	/**
	 * @param inpVector
	 * @return Vector
	 */
	private Vector getExcludedUsers(Vector inpVector) {
		String tempString = null;
		Vector outVector = new Vector();

		entry(this, "getExcludedUsers");
		for (int i = 0; i < inpVector.size(); i++) {
			tempString = (String) inpVector.elementAt(i);
			if (tempString.startsWith("!")) {
				//Remove the pre-fix "!" from the user name
				outVector.addElement(tempString.substring(1));
				// remove(Object) drops the first equal element, which is the one at i because
				// earlier "!" names are already gone. i-- then re-checks the shifted slot.
				// Excluded names are returned without the "!".
				inpVector.remove(tempString);
				i--;
				continue;
			}
		}
		exit(this, "getExcludedUsers");
		return outVector;
	}

	private Object getAttributeValue(String attrName, String value) {
		entry(this, "getAttributeValue");
		
		if (attrName.equals("u_succhg")
			|| attrName.equals("u_acct_expire")
			|| attrName.equals("u_suclog")
			|| attrName.equals("u_unsuclog")) {
			try {
				exit(this, "getAttributeValue");
				// The value is seconds since the epoch. 1000L makes the product a long so it
				// cannot overflow int, e.g. 1000000000 becomes 1000000000000 ms. A non-numeric
				// value returns null, and the caller logs the entry as not valid.
				return new Timestamp(Integer.parseInt(value) * 1000L);
			} catch (NumberFormatException e) {
				exit(this, "getAttributeValue");
				return null;
			}
		} else if (
			attrName.equals("u_minchg")
				|| attrName.equals("u_exp")
				|| attrName.equals("u_pw_expire_warning")
				|| attrName.equals("u_maxlen")
				|| attrName.equals("u_maxtries")
				|| attrName.equals("u_llogin")
				|| attrName.equals("u_life")) {

			try {
				exit(this, "getAttributeValue");

				int nVal = 0;
				// A leading zero means octal, so "010" is 8 and "0" is 0. A digit 8 or 9 after the
				// zero, as in "09", throws and yields null.
				if (value.startsWith("0")) { // it's an octal number, need to be able to handle this OK
					nVal = Integer.parseInt(value,8);
				} else {
					nVal = Integer.parseInt(value);
				}
				
				if (attrName.equals("u_exp") || attrName.equals("u_pw_expire_warning") || attrName.equals("u_life")) { // ret days
					// These three are stored in seconds and reported in whole days, truncating:
					// 8640000 gives 100 and 86399 gives 0. The other attributes are returned
					// unchanged.
					int days = nVal/86400;
					return new Integer(days);
				} else { // ret seconds
					return new Integer(nVal);
				}
			} catch (NumberFormatException e) {
				exit(this, "getAttributeValue");
				return null;
			}
		}
		exit(this, "getAttributeValue");
		return null;
	}

	private Object[] getRecord(Hashtable attributes, int count, String user) {
		entry(this, "getRecord");
		String password = null;
		Enumeration attributeNames = attributes.keys();
		String attrName = null;
		Object[] anObject = new Object[count];
		// The last column is TRUSTED_MODE_ENABLED, so every record built from an auth file marks
		// trusted mode as on.
		anObject[count-1] = new Short(TRUE);
		
		while (attributeNames.hasMoreElements()) {
			attrName = (String)attributeNames.nextElement();
			if (!attrName.equals("u_pwd")) {
				// Every key here comes from parseFile, which stores only names found in
				// ovAttributes, so indexOf never returns -1. u_pwd is skipped because its index is
				// the IS_ACCOUNT_ACTIVE column that checkPassword fills.
				anObject[ovAttributes.indexOf(attrName)] = attributes.get(attrName);
			}
		}
		
		if (defAttributes != null) {
			attributeNames = defAttributes.keys();
			while (attributeNames.hasMoreElements()) {
				attrName = (String) attributeNames.nextElement();
				if (!attributes.containsKey(attrName)) {
					// Defaults fill only attributes the user file leaves unset. u_bootauth is not
					// inherited because parseFile already resolved the user's boot flag against
					// the default. u_pwd is handled separately below.
					if (!(attrName.equals("u_pwd") || attrName.equals("u_bootauth"))) {
						anObject[ovAttributes.indexOf(attrName)] = defAttributes.get(attrName);
					}
				}
			}
		}
	
		// The user's own u_pwd wins over the default one. A null or blank password leaves the six
		// password-derived columns null, since checkPassword is not called.
		if (attributes.containsKey("u_pwd")) {
			password = (String)attributes.get("u_pwd");
		} else {
			if (defAttributes != null) { 
				password = (String)defAttributes.get("u_pwd");
			}
		}
		if (password != null && password.trim().length() != 0) {
			checkPassword(password, user, anObject);
		}
		exit(this, "getRecord");
		return anObject;
	}

	private void checkPassword(String password, String userName, Object[] anObject) {
		EncryptedPassword ep = null;
		
		entry(this, "checkPassword");
		if (password.length()==0) {
			anObject[F_ACCOUNT_ACTIVE] = new Short(TRUE);
			anObject[F_PASS_EMPTY] = new Short(TRUE);
			anObject[F_PASS_SAME_AS_UNAME] = new Short(FALSE);
			anObject[F_IS_MD5] = new Short(FALSE);
			anObject[F_IS_BLOWFISH] = new Short(FALSE);
			anObject[F_IS_DES] = new Short(FALSE);
		} else {
		 	// -1 nulls all six derived columns. -2 nulls the first three and sets the
		 	// algorithm flags to 0. 0 reports an inactive account with the rest null. A result
		 	// outside -2..1 leaves all six null.
		 	int acctActive = EncryptionMgr.isAccountActive(password);
			switch(acctActive) {
			case -1:
				anObject[F_ACCOUNT_ACTIVE] = null;
				anObject[F_PASS_EMPTY] = null;
				anObject[F_PASS_SAME_AS_UNAME] = null;
				anObject[F_IS_MD5] = null;
				anObject[F_IS_BLOWFISH] = null;
				anObject[F_IS_DES] = null;
				break;
			case -2:
				anObject[F_ACCOUNT_ACTIVE] = null;
				anObject[F_PASS_EMPTY] = null;
				anObject[F_PASS_SAME_AS_UNAME] = null;
				anObject[F_IS_MD5] = new Short(FALSE);
				anObject[F_IS_BLOWFISH] = new Short(FALSE);
				anObject[F_IS_DES] = new Short(FALSE);
				break;
			case 0:  // account not active, the other information is not reported
				anObject[F_ACCOUNT_ACTIVE] = new Short(FALSE);
				anObject[F_PASS_EMPTY] = null;
				anObject[F_PASS_SAME_AS_UNAME] = null;
				anObject[F_IS_MD5] = null;
				anObject[F_IS_BLOWFISH] = null;
				anObject[F_IS_DES] = null;
				break;
			case 1: 
				anObject[F_ACCOUNT_ACTIVE] = new Short(TRUE);
				ep = EncryptionMgr.getEncryption(password);
				anObject[F_PASS_EMPTY] = new Short(FALSE);
				anObject[F_PASS_SAME_AS_UNAME] = new Short(FALSE);
				try {
					// If this comparison throws InvalidEncryptionException, both flags keep
					// the 0 set just above.
					if (ep == null || ep.equals("")) {
						anObject[F_PASS_EMPTY] = new Short(TRUE);
					} else {
						if (ep.equals(userName)) {
							anObject[F_PASS_SAME_AS_UNAME] = new Short(TRUE);
						}
					}
				} catch (InvalidEncryptionException e) { } // expected, ignored
				
				anObject[F_IS_MD5] = new Short(FALSE);
				anObject[F_IS_BLOWFISH] = new Short(FALSE);
				anObject[F_IS_DES] = new Short(FALSE);
				// Any other type code leaves all three flags at 0.
				switch(ep == null ? EncryptedPassword.UNKNOWN : ep.getEncryptionType()) { 
				case EncryptedPassword.MD5:
					anObject[F_IS_MD5] = new Short(TRUE);
					break;
				case EncryptedPassword.BLOWFISH:
					anObject[F_IS_BLOWFISH] = new Short(TRUE);
					break;
				case EncryptedPassword.DES:
					anObject[F_IS_DES] = new Short(TRUE);
					break;
				default:
					// nothing left to do, can't set anything as we don't know the algorithm
					break;
				}
			}
		}
		exit(this, "checkPassword");
	}
}
