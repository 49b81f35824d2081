package hpux.any;

import java.util.ListResourceBundle;

/**
 * Message bundle for the trusted-system password attributes collector.
 */
public class TrustedPasswdV1Messages extends ListResourceBundle
{
   private static final String copyright =  
       "Sample Vendor Inc. Confidential OCO Source Materials 5724-F82 (C) Copyright Sample Vendor Inc. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

   /* The fully qualified class name */
   public final static String CLASS_NAME = "hpux.any.TrustedPasswdV1Messages";

   /**
    * Each key's value is its own name, and it must match the first element of an entry in
    * contents_. A lookup by a key with no entry makes getString throw MissingResourceException.
    */
   public final static String description = "description";
   public final static String HCVHA0000W = "HCVHA0000W";

   /**
    * Returns static array of message IDs and default messages.
    *
    * @return    contents Array of message IDs and the associated
    * default messages.
    */
   public Object[][] getContents() {
      // The same static array is returned on every call, and ListResourceBundle builds its key
      // lookup from it.
      return contents_;
   }

   /**
    * Array of message IDs and default messages.
    */
   private static final Object[][] contents_ = {
      /* LOCALIZE THE MESSAGE STRINGS */

      {description, "Description: Returns password attributes of users on trusted"
       + " system, from protected password database files /tcb/files/auth/*/*.\n"
       + "Default parameters: USER: All users in /etc/passwd file\n"},
      /* 0 {0}=file name {1} username*/
      {HCVHA0000W, "HCVHA0000W File {0} does not exist for user {1}."},
   };
}
