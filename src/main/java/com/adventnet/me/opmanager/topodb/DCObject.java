package com.adventnet.me.opmanager.topodb;

/**
 * A domain controller: its operations master roles ("True"/"false"), service pack, version and
 * where its directory store lies, stored in table DCObject. Values not yet read are "NA".
 */
public class DCObject extends OpManagerObject
{
	public void setPDCEmulator(String role)
	{
		set("PDCEMULATOR", role);
	}

	public void setInfrastructureMaster(String role)
	{
		set("INFRASTRUCTUREMASTER", role);
	}

	public void setRIDMaster(String role)
	{
		set("RIDMASTER", role);
	}

	public void setDomainNamingMaster(String role)
	{
		set("DOMAINNAMINGMASTER", role);
	}

	public void setSchemaMaster(String role)
	{
		set("SCHEMAMASTER", role);
	}

	public void setServicePack(String servicePack)
	{
		set("SERVICEPACK", servicePack);
	}

	public String getVersionNumber()
	{
		return get("VERSIONNUMBER") == null ? "NA" : get("VERSIONNUMBER");
	}

	public void setVersionNumber(String version)
	{
		set("VERSIONNUMBER", version);
	}

	public void setADStoreDrive(String drive)
	{
		set("ADSTOREDRIVE", drive);
	}

	public void setADStoreFilePath(String path)
	{
		set("ADSTOREFILE", path);
	}
}
