/*
 * Wraps a shared license object behind static helpers that report user name, license type,
 * evaluation expiry and remaining evaluation days. The license object is created and validated
 * only when getInstance, or the constructor, first runs; most helpers read the static field
 * directly, so getInstance or getLicenseObject has to be called before them. License type is
 * derived from a one-letter user type code, and evaluation checks combine that type with the user
 * name.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.tools.prevalent.Wield;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * A general utility class for the license provided for the application.
 */
public class LicenseUtil
{
  private static Wield licenseObj;
  private static LicenseUtil licUtil = null;

  public LicenseUtil()
  {
    // Every construction replaces the static license object and validates it again.
    licenseObj = Wield.getInstance();
    updateLicenseObject();
  }

  public static LicenseUtil getInstance()
  {
    if(licUtil == null)
    {
      licUtil = new LicenseUtil();
    }
    return licUtil;
  }
  public static Wield getLicenseObject()
  {
    getInstance();
    return licenseObj;
  }

  public static void updateLicenseObject()
  {
    // Validates against a fixed product name and the application's root directory.
    licenseObj.validateInvoke("AdventNet ManageEngine OpManager",PureUtils.rootDir,true,"classes",false);
  }

  public static String getEvaluationExpiryDateString()
  {
    String str = "Never";
    Date date = getEvaluationExpiryDate();
    if (date != null)
    {
      SimpleDateFormat sdf1 = new SimpleDateFormat ("EEEEE, MMMMM d, yyyy");
      str = sdf1.format(date);
    }

    return str;
  }

  public static Date getEvaluationExpiryDate()
  {
    String evalExpirydate = licenseObj.getEvaluationExpiryDate();
    String userType =""+licenseObj.getUserType();

    // Only user type "T" with an expiry value other than "never" produces a date; every other case
    // returns null.
    if(userType!= null && userType.equals("T") && !evalExpirydate.equals("never"))
    {
      StringTokenizer st = new StringTokenizer(evalExpirydate);
      String year = "",month = "",day = "";
      // Splits on whitespace into year, month and day; if more tokens follow, the last full triple
      // wins. The month token goes to Calendar.set as it is, where months count from 0.
      while(st.hasMoreElements()){
        year  = (String)st.nextElement();
        month = (String)st.nextElement();
        day   = (String)st.nextElement();
      }
      Calendar cal = Calendar.getInstance();
      cal.set(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
      return cal.getTime();
    }
    return null;
  }

  public static long getRemainingEvalDays()
  {
    if(isEvaluationUser()){
      Date evalExpDate = getEvaluationExpiryDate();
      Date now = new Date();
      long evalDays = licenseObj.getEvaluationDays();
      // Returns -1 once the expiry has passed, and also when the current time equals it exactly;
      // otherwise it reports the license object's evaluation day count.
      if(now.after(evalExpDate))
        return -1;
      else if(now.before(evalExpDate))
        return (evalDays);
    }
    return -1;
  }

  public static boolean isEvaluationUser(){
    // A user counts as evaluating only with the user name "Evaluation User" and a license type
    // other than the free one.
    if(getUserName().equals("Evaluation User") && !getLicenseType().equals(NmsUtil.GetString("webclient.lic.free"))) {
      return true;
    }
    return false;
  }

  public static String getUserName(){
    getLicenseType();
    return (licenseObj.getUserName());
  }

  public static String getLicenseType(){
    return getLicenseUserType();
  }

  public static  String getLicenseUserType(){
    // "F", in either case, maps to the free-license string and any other code to the professional
    // one.
    if(licenseObj.getUserType().equalsIgnoreCase("F")) {
      return NmsUtil.GetString("webclient.lic.free");
    } else{
      return NmsUtil.GetString("webclient.lic.prof");
    }
  }
}
