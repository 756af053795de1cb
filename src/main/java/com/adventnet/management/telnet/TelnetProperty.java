package com.adventnet.management.telnet;

import com.adventnet.management.Property;

import java.io.Serializable;
import java.util.Hashtable;

/** 
 * class to indicate Polling properties to be used for accessing Telnet devices.
 */
public class TelnetProperty extends Property implements Serializable
{
	private String loginName = "";
	private String loginPrompt = "";
	private String password = "";
	private String passwordPrompt = "";
	private String shellPrompt = "";
	private String targetHost = "";
    private String[] commandList = null;
    private String[] promptList = null;
    private boolean partialset = false;
	/**
	 * Kept as a string. "23" is the standard telnet port and is also the fallback used in
	 * getProperties.
	 */
	private String port = "23";
    private Hashtable  tableList = null;
    private Hashtable property;

    /**
     * default constructor 
     */
	public TelnetProperty() 
	{
		super.setPropertyType("TELNET");
		// Backing table for getProperties, created once and reused for the life of the object.
		property = new Hashtable();
	}

  /**
   * set Target Host for the Telnet Property
   * @param targetHost Name of the Target Host that belongs to this Telnet Property
   */
	public void setTargetHost(String targetHost)
	{
		this.targetHost = targetHost;
	}

  /**
   * get Name of the Target Host associated with this Telnet Property
   * @return targetHost Target Host associated with this Telnet Property
   */
	public String getTargetHost()
	{
		return targetHost;
	}

  /**
   * Sets the commands executed on the Target 
   *  @param commandList Command to be used for polling
   */
  public void setCommandList( String[] commandList)
  {
      this.commandList = commandList;
  }

  /**
   * Gets the commands executed on the Target
   * @return commandList Command used for polling
   */
  public String[] getCommandList()
  {
    return commandList;
  }

  /**
   * Sets the prompts expected after the command is executed on the Target
   * @param promptList Prompt used for polling
   */
  public void setPromptList( String[] promptList )
  {
      this.promptList = promptList;
  }

  /**
   * Gets the prompt to be expected after the command is executed on the Target
   * @return promptList Prompt used in Polling
   */
  public String[] getPromptList()
  {
      return promptList;
  }

  /**
   * Sets the Command to be executed on the Target
   * @param command Command used for polling
   */
	public void setCommand(String command)
	{
      // Replaces any list given to setCommandList with a one-element array, which getCommand then
      // returns.
      commandList = new String[1];
      commandList[0]=command;
	}

  /**
   * Gets the Command to be executed on the Target
   * @return String Command used in Polling
   */
	public String getCommand()
	{
    // Gives null both for an unset list and for an empty array.
    return commandList!=null && commandList.length > 0 ? commandList[0] : null;
	}

  /**
   * set Port Associated with the Target property
   * @param port Port associated with the Target
   */
	public void setTargetPort(String port)
	{
		this.port = port;
	}

  /**
   * Get the Port Associated with this property
   * @return port Port associated with the Target
   */
	public String getTargetPort()
	{
		return port;
	}

  /**
   * Sets the Password associated with the Target Property
   * @param password Password associated with the target Device
   */
	public void setPassword(String password)
	{
		this.password = password;
	}

  /**
   * Gets the Password Associated with the Target Device
   * @return password Password of the target device
   */
	public String getPassword()
	{
		return password;
	}


  /**
   * Sets the login Name Associated with the Target
   * @param loginName login Name of the Target
   */
	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}


  /**
   * Gets the login Name of the Target Property
   * @return String Login Name of the Target
   */
	public String getLoginName()
	{
		return loginName;
	}


  /**
   * Gets the login Prompt associated with the Target Property
   * @return String Login Prompt associated with this property.
   */
	public String getLoginPrompt()
	{
		return loginPrompt;
	}


  /**
   * Sets the Login Prompt,which is associated with this Property
   * @param loginPrompt Prompt required for login.
   */
	public void setLoginPrompt(String loginPrompt)
	{
		this.loginPrompt = loginPrompt;
	}


  /**
   * Gets the password prompt associated with the Target Property
   * @return String Password Prompt associated with the Target Device
   */
	public String getPasswordPrompt()
	{
		return passwordPrompt;
	}


  /**
   * Sets the password Prompt associated with the Target Property
   * @param passwordPrompt Prompt Associated with the Password
   */
	public void setPasswordPrompt(String passwordPrompt)
	{
		this.passwordPrompt = passwordPrompt;
	}


  /**
   * get the Shell Prompt associated with this property
   * @return String Shell Prompt required to execute the command on shell
   */
	public String getShellPrompt()
	{
		return shellPrompt;
	}


  /**
   * Sets the Shell Prompt required to execute the command on shell
   * @param shellPrompt Shell Prompt associated with the target Device
   */
	public void setShellPrompt(String shellPrompt)
	{
		this.shellPrompt = shellPrompt;
	}


  /**
   * Copy the properties of one Telnet Property of the type TelnetProperty 
   * @param property Properties ofthe Polling Object
   */
	public void copy(Property property)
	{
        // The argument is cast to TelnetProperty, so any other Property subtype throws
        // ClassCastException.
        TelnetProperty telnet = (TelnetProperty)property;
        setTargetHost(telnet.getTargetHost());
        setTargetPort(telnet.getTargetPort());
        loginName = telnet.getLoginName();
        loginPrompt = telnet.getLoginPrompt();
        password = telnet.getPassword();
        passwordPrompt = telnet.getPasswordPrompt();
        shellPrompt = telnet.getShellPrompt();
        commandList = telnet.getCommandList();
        promptList = telnet.getPromptList();
	 	setTimeout(property.getTimeout());
	 	setRetries(property.getRetries());
	 	setPollInterval(property.getPollInterval());
	 	setWriteTypes(property.getWriteTypes());
	 	setWriteValues(property.getWriteValues());
	 	setOperationType(property.getOperationType());
	 	setResultType(property.getResultType());
	 	setMethodDetail(property.getMethodName(),property.getMethodResultParameterIndex(),
					property.getMethodParameterClassNames(),property.getMethodParameterValues());
	}

  /**
   * Sets the properties like 'host', 'port' and other Properties.
   * @param prop Hash Contains the Polling Properties associated with the Telnet Property
   */
	public void setProperties(Hashtable prop)
	{
        // Recognised string keys are removed from the caller's table as they are read, so this
        // call changes that table. "retries" and "timeout" are only read and stay in place. Every
        // value read here must be a String, otherwise the casts throw ClassCastException.
        String value = null;
		if(prop != null)
		{
            if((value=(String)prop.remove("host")) != null) // HOST
                setTargetHost(value);
            if((value=(String)prop.remove("port")) != null) // PORT
                setTargetPort(value);
            if((value=(String)prop.remove("loginPrompt")) != null) // LOGINPROMPT
                loginPrompt = value;
            if((value=(String)prop.remove("loginName")) != null) // LOGNAME
                loginName = value;
            if((value=(String)prop.remove("password")) != null) // PASSWORD
                password = value;
            if((value=(String)prop.remove("passwordPrompt")) != null) // PASSWORDPROMPT
                passwordPrompt = value;
            if((value=(String)prop.remove("shellPrompt")) != null) // SHELLPROMPT
                shellPrompt = value;
        
            // Each value must parse as a decimal int. Otherwise NumberFormatException escapes
            // after the fields above have already been set.
            if(((String)prop.get("retries")) != null)   
                    setRetries(Integer.parseInt((String)prop.get("retries")));
            if(((String)prop.get("timeout")) != null)   
                    setTimeout(Integer.parseInt((String)prop.get("timeout")));
		}
	}

  /**
   * Get the Hash which contains the Properties of the Telnet Property
   * @return Hasthable Contains the Properties of the Telnet Property
   */
	public Hashtable getProperties()
	{
        // Fills and returns the same table this object holds on every call, so callers share it.
        // Entries put by an earlier call remain until they are overwritten; unset commands are removed.
        String str = null;
        str = getTargetHost();
        // Only a null host or port falls back to "localhost" or "23"; the empty-string field
        // defaults are kept as they are.
        if(str == null)
            str = "localhost";
        property.put("TargetHost",str);
        str = getTargetPort();
        if(str == null)
            str = "23";
        property.put("TargetPort",str);
        
        // Hashtable rejects null values, so unset commands are removed instead
        if(getCommand() != null)
            property.put("Command",getCommand());
        else
            property.remove("Command");
        if(getCommandList() != null)
            property.put("CommandList",getCommandList());
        else
            property.remove("CommandList");
        // Hashtable.put throws NullPointerException on a null value, so these four fields must not
        // have been set to null before this call.
        property.put("LoginName",getLoginName());
        property.put("LoginPrompt",getLoginPrompt());
        property.put("Password",getPassword());
        property.put("PasswordPrompt",getPasswordPrompt());
        return property;
	}

	/** 
   * Get the Unique Identifier used for the Combined OID Property
   * @return String returns null as Telnet Property does not have Unique Identifier associated with it
   */
	public String getCombinedPropKey() {
		return null;
	}
			
  /** 
   * Get the Key used for Events associated with this Polling Property
   * returns null as there is no Events associated with the Telnet Property
   * @return String returns null as there is no Events associated with the Telnet Property
   */
	public String getEventKey() {
		return null;
	}
	
  /**
   * Always null here, like the other key getters of this class.
   */
  public String getSessionKey(){
    return null;
  }
}
