/*
 * Command-line tool that prints the decrypted database password for the default user of a bundled
 * Postgres server. main drives the steps: initWield sets isSCP from the licensed product name,
 * then checkPermission checks the running user and the database parameters file is loaded.
 * isBundledPG then reads StartDBServer from customer-config.xml, and displayDbUserPassword
 * decrypts and prints. The static dbProps is shared between main and displayDbUserPassword, so it
 * must be loaded first. Every path ends in System.exit(0).
 */
package com.calvodex.servicedesk.tools;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.tools.prevalent.Wield;
import com.sun.security.auth.module.NTSystem;
import com.sun.security.auth.module.UnixSystem;
import com.zoho.framework.utils.crypto.EnDecryptAES256Impl;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Util to decrypt db user password
 */
public class DecryptPostgresPassword {

  private static final PrintStream OUT = System.out;
  private static Properties dbProps = new Properties();
  /**
   * Set by initWield; it decides which default username main accepts and names in its messages.
   */
  private static boolean isSCP = false;
  /**
   * Read from SDDataManager when the object is constructed.
   */
  private String serverPath = SDDataManager.getInstance().getRootDir();
  
  /**
   * Points Wield at the license bundle under conf and reads the product name. Failures are printed
   * and swallowed, which leaves isSCP false.
   */
  public void initWield() 
  {
	 try {
		 Wield wield = Wield.getInstance();
		 wield.setLocale("en", "US");
		 wield.setBundleName("license");
		 wield.setSearchPath(serverPath + File.separator + "conf");
		 wield.validateInvoke("License Agreement", serverPath, false, "lib", true);
		 isSCP = "AdventNet CalvoDex SupportCenter Plus".equals(wield.getProductName());
	 } catch(Exception e) {
		 e.printStackTrace();
		 OUT.println(e.getMessage());
	 }
  }
  
  /**
   * main method
   *
   */
  public static void main(String[] args) 
  {	 
	  DecryptPostgresPassword obj = new DecryptPostgresPassword();
	  obj.initWield();
	  try {
		  OUT.println("\n************************************************************");
		  OUT.println(" Decrypt the database password for db user");
		  OUT.println("************************************************************");
	  
		  // The permission check runs before the parameters file is opened, so a denied user never
		  // has the encrypted value loaded.
		  if (!checkPermission()) {
			  OUT.println("Permission denied to view the decrypted password.");
			  return;
		  }
	  
		  String filePath = PersistenceInitializer.getDBParamsFilePath();
		  dbProps.load(Files.newInputStream(Paths.get(filePath)));
	  
		  String username = dbProps.getProperty("username");
		  // "sdpadmin" is accepted for any product and "scpadmin" only when isSCP is true, and
		  // either one only on a bundled server.
		  if (isBundledPG() && ("sdpadmin".equals(username) || (isSCP && "scpadmin".equals(username)))) { 
			  displayDbUserPassword(username);
		  } else {
			  OUT.println("This operation is only supported in bundled postgres for default user ("
					  + (isSCP ? "scpadmin" : "sdpadmin") + ") alone.");
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  OUT.println(e.getMessage());
	  } finally {
		  System.exit(0);
	  }
  }
  
	 static void handleOperation()
	 {
	 }
	 
	 /**
	  * os.name is lowercased with Locale.ENGLISH so that the "windows" test does not depend on the
	  * default locale. Ownership of server.home is checked on every platform; the
	  * administrator-group fallback applies only on Windows.
	  */
	 public static boolean checkPermission()
	 {
		 String osName = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH);
		 boolean isWindows = osName.contains("windows");
		 String serverHome = System.getProperty("server.home");
		 
		 if (isCurrentUserOwner(serverHome, isWindows)) {
			 OUT.println("Current User is the owner of the server home");
			 return true;
		}
		 
		 if (isWindows && isCurrentUserAdmin()) {
			OUT.println("Current User is an administrator");
			return true;
		 }
		 return false;
	 }
	 
	 /**
	  * check whether current user is admin(windows platform)
	  *
	  * @return boolean value whether current user is an admin or not
	  */
	 public static boolean isCurrentUserAdmin() {
		OUT.println("Checking whether the current user is an administrator...");
		try {
			NTSystem ntSystem = new NTSystem();
			String[] groupSIDs = ntSystem.getGroupIDs();
			for (String groupSID : groupSIDs) {
				if (groupSID.equalsIgnoreCase("S-1-5-32-544")) {
					return true;
				}
			}
		} 
		 catch (Exception e) {
 			OUT.println("Exception while checking whether the current user is an administrator");
			e.printStackTrace();
			OUT.println(e.getMessage());
		}
		OUT.println("Current user is not an administrator");
		return false;
	 }
	 
	 /**
	  * check whether current user is the owner of the given folder
	  *
	  * @param folderPath folder path
	  * @param isWindows if platform is windows
	  * @return boolean value whether current user is file owner of given folder
	  */
	 private static boolean isCurrentUserOwner(String folderPath, boolean isWindows)
	 {
		OUT.println("Checking whether the current user is the owner of the server home...");
		try {
			Path path = FileSystems.getDefault().getPath(folderPath);
			UserPrincipal owner = Files.getOwner(path);
			if (isWindows) {
				NTSystem ntSystem = new NTSystem();
				String userSID = ntSystem.getUserSID();
				return owner.hashCode() == userSID.hashCode();
			} else {
				// Outside Windows, the owner name is compared case-insensitively with the name of
				// the user that runs the process.
				String currentUserName = new UnixSystem().getUsername();
				String ownerName = owner.getName();
				return currentUserName.equalsIgnoreCase(ownerName);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	 }
	 
	 /**
	  * Reads "password" from the dbProps loaded in main and decrypts it with a new AES-256
	  * instance. A failure prints a message and a stack trace and does not stop the program.
	  */
	 static void displayDbUserPassword(String username)
	 {
		 try {  
			 OUT.println("\nFetching password for " + username + "...");
			 String encryptedPassword = dbProps.getProperty("password");
			 String password = new EnDecryptAES256Impl().decrypt(encryptedPassword);
             OUT.println("\nPostgres user password for " + username + ": " + password + "\n");
		 } catch(Exception e) {
			 OUT.println("Error while fetching password for " + username);
 			 e.printStackTrace(OUT);
		 }
	 }
	 
	 /**
	  * Maps "rodatasource" to "rodatasource.password" and every other name to "password".
	  */
	 private static String getPasswordProperty(String username)
	 {
 		switch (username) {
 			case "rodatasource":
 				return "rodatasource.password";
 			default:
 				return "password";
 		}
	 }
	 
	 private static void displayPostgresPassword() 
	 {
	 }
	 
	 /**
	  * Reads server.home/conf/customer-config.xml through SecurityUtil's document builder and
	  * stops at the first configuration element named StartDBServer. It returns true only when
	  * that element's value is exactly "true". A missing file or a parse error prints the
	  * exception and returns false.
	  */
	 public static boolean isBundledPG()
	 {
		 boolean isBundled = false;
		 try {
			 String dbConfigFile = System.getProperty("server.home") + File.separator +"conf"+ File.separator +"customer-config.xml";
			 DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			 Document doc = docBuilder.parse(dbConfigFile);
			 NodeList connector = doc.getElementsByTagName("configuration");
			 for(int i = 0 ; i < connector.getLength() ; i++)
			 {
				 Element element =(Element) connector.item(i);
				 if(element.getAttribute("name").equals("StartDBServer"))
				 {
					 if("true".equals(element.getAttribute("value")))
					 {
						 isBundled = true;
					 }
					 break;
				 }
			 }
		 } catch (Exception e) {
			 OUT.println("Exception in isBundledPG" +e);
			 e.printStackTrace();
		 }
		 return isBundled;
	 }
}
