package dorladex.dorladex;

import unnamed.EZWebCon;

/** 
  *
  * This class provides a central location for customization of dorladex
  * for OEMs.  There is one method for each element that needs customization.
  *
  * Currently there are:
  *	<UL>
  *	<LI> The Company Name.
  *	<LI> The application name.
  *	<LI> The application prefereces file name.
  * <LI> The Company Web site URL.
  * <LI> The Tech Support E-mail address.
  * <LI> The NDS Register E-mail address.
  * <LI> The IP Discovery ID String.
  * <LI> The Start of the Root Package Name Address.
  * <LI> The Press Release URL Address.
  * <LI> The Firmware Update List URL Address.
  * <LI> The About Method.
  * <LI> The Debug Component Name.
  * <LI> The Old Release Directory.
  * <LI> The Release Directory.
  * <LI> The Beta Release Directory.
  * <LI> The base URL for firmware image files.
  * <LI> The default base help URL.
  * </UL>
  *
  * Each modification needs to be tagged with a comment pointing
  * out the modification and the reason.  For example:
  * <PRE>
  *		// -OEM-  This the the XYZ widget company's modification of the company
  *		// name.  We can put morphological changes in here. i.e.
  *		return "XYZ Inc.";
  * </PRE>
  *******************************************************************************
  */

public class OEMInfo
{
  /** 
   * This method returns the Company Name.  This is used for displaying
   * the company name or ensuring a minimum length of the company name.
   * @return The company name.  This can be modified to return anything
   *			which is appopriate for the company.
   */

	public static String	getCompanyName()
	{
			// -OEM-
		return ("Examplecorp");
	}

  /** 
   * This method returns the Application Name.  This is used for displaying
   * the application name. Changing this will change the locations to 
   * the associated applcations.
   * @return The Application name.  This can be changed to anything.
   */

	public static String	getApplicationName()
	{
		// -OEM-
		return ("EZWebCon");
	}

	/**
	 * The leading dot makes this a hidden file on Unix-like systems. Unlike its neighbours, this
	 * method carries no -OEM- tag.
	 */
	public static String	getPreferenceFileName()
	{
		return (".jm_prefs");
	}

  /** 
   * This method returns the Company's Web Site URL.  This is used for
   * displaying the address page for the company.
   * @return The company web site URL.  This can be modified to point 
   *			to anything which is appopriate for the company.
   */

	public static String	getCompanyWebSiteURL()
	{
		// Ends in a slash like the other base URLs in this class, so a path can be appended
		// without adding a separator.
		return ("http://www.examplecorp.example/");
	}

  /** 
   * This method returns Tech Support E-Mail Address.  This is used for
   * e-mailing the company with questions about their product or when
   * reporting an error.
   * @return The TechSupport Address.  This can be modified to point 
   *			to anything which is appopriate for the company.
   */

	public static String	getTechSupportAddress()
	{
			// -OEM-
		return ("support@examplecorp.example");
	}

  /** 
   * This method returns NDS Register E-Mail Address.  This is used for
   * e-mailing the company when an NDS query is slotted to fail.
   * @return The NDS registration Address.  This can be modified to point 
   *			to anything which is appopriate for the company.
   */

	public static String	getNDSRegisterAddress()
	{
			// -OEM-
		return ("nds@examplecorp.example");
	}

  /** 
   * This method returns IP Discovery ID String.  This is used to make
   * devices respond to a broadcast message and identify whether or not the
   * should respond to the broadcast based on a canned response.
   * @return The IP Discovery ID string.  This can be modified to anything 
   *			the OEM determine is appropriate.
   */

	public static String	getIPDiscoveryIDString()
	{
			// -OEM-
		return ("lantronix");
	}
	
  /** 
   * @return The Root Package Name.  This is used to dynamically create class
   *         names.
   */

	public static String	getRootPackageName()
	{
			// -OEM-
		return ("dorladex.");
	}

  /** 
   * This method returns The Press Release URL.  This is used by the help
   * menu for accessing Press Release data.
   * @return The Press Release URL.  This can be modified to point to anything
   *         which is appopriate for the company.
   */

	public static String	getPressReleaseURL()
	{
			// -OEM-
		return ("http://www.examplecorp.example/htmfiles/mrktg/press/pr.htm");
	}

  /** 
   * This method returns The Firmware Update List URL.  This is used by the 
   * firware update option for determining the OEMs current set of available
   * firmware releases.
   * @return The Firmware Update List URL.  This can be modified to point to 
   *         to anything which is appopriate for that company.
   */

	public static String	getFirmwareUpdateListURL()
	{
			// -OEM-
		return ("ftp://ftp.examplecorp.example/update.txt");
	}

  /** 
   * This method displays an About pannel.  The argument determines what 
   * image is displayed on the About pannel.
   *
   * @param imagepath The location (based on root jar dir) of the 
   *                  about image to display.
   */

	public static void doAbout(String imagepath)
	{
			// -OEM-
	 	EZWebCon.about(imagepath);
	}

  /**
   * Get the debug component name which used for controlling debug output.
   * The name is upper case.
   */

	public static String	getApplicationDebugCategoryName()
	{
			// -OEM-
		return ("EZWEBCON");
	}

  /** 
   * This method returns The Old Release directory path.  This is used by
   * dorladex for the finding the oldest releases of a product.
   * @return The Old Release directory path.  This can be modified to anything
   *         which is appopriate for that company.
   */

	public static String	getOldReleaseDirectoryName()
	{
			// -OEM-
		return ("pub/old_rel");
	}

  /** 
   * This method returns The Release directory path.  This is used by
   * dorladex for the finding the released version of a product.
   * @return The Release directory path. This can be modified to anything
   *         which is appopriate for the OEM.
   */

	public static String	getReleaseDirectoryName()
	{
			// -OEM-
		return ("pub");
	}

  /** 
   * This method returns the location for private beta firmware releases. This
   * is used with the firmware update option.
   *
   * @return The base Beta directory path.  This can be modified to anything
   *         which is appopriate for the private location of the beta software.
   */

	public static String	getBetaDirectoryName()
	{
			// -OEM-
		return ("priv");
	}

  /** 
   * This method returns the base URL for the firmware.  This is the
   * absolute location for where the firmware is located.
   * @return The base URL for the firmware.  This can be modified to anything
   *         which is appopriate for the OEM's FTP location.
   */

	public static String	getBaseFirmwareURL()
	{
			// -OEM-
		return ("ftp://ftp.examplecorp.example/");
	}
	/**
	 * Returns the current built-in base help URL; the earlier ones are kept apart in
	 * OLD_DEFAULT_BASE_HELP_URL.
	 */
	public static String	getDefaultDefaultBaseHelpURL()
	{
		return (DEFAULT_DEFAULT_BASE_HELP_URL);
	}

	/**
	 * The shared static array itself is returned, not a copy. A caller that changes an element
	 * changes it for every later caller, so treat it as read-only.
	 */
	public static String[] getPreviousDefaultDefaultBaseHelpURLs()
	{
		// Lists only earlier defaults; the current default is not in this array.
		return (OLD_DEFAULT_BASE_HELP_URL);
	}

	// -OEM-
	/////////////////////////////////////////////////////////
	//
	// Private data
	//
	/////////////////////////////////////////////////////////

/***
* previous default base help URLs.
*/

	private static final String[] OLD_DEFAULT_BASE_HELP_URL =
	{
		 "http://www.formercorp.example/jmmanual/"
	};

	// -OEM-
	private static final String DEFAULT_DEFAULT_BASE_HELP_URL =
						"http://www.examplecorp.example/htmfiles/prodinfo/prodman/";
}
