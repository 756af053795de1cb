/*
 * Checks what DCUtil reads for a domain controller object at 127.0.0.1. Its roles come from the
 * fSMORoleOwner values of an in-memory LDAP directory. Its service pack, version and directory
 * store location come from a Win32_OperatingSystem row served for that host. The credentials for
 * the directory are stored in HostResourceDetails under the device name, so clean() removes that
 * row along with the device, and shuts the directory down if one was started. Results are read
 * back through DataCollectionForDevice after the object is saved.
 */
package com.adventnet.me.opmanager.server.wmi;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.util.DataCollectionForDevice;
import com.adventnet.me.opmanager.topodb.DCObject;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.util.NmsUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;

/**
 * The roles, service pack, version and directory store of a domain controller: its directory (an in-memory LDAP server on
 * this machine's LDAP port) and its WMI (the Windows host stand-in).
 */
public class DCUtilTest {

    /**
     * Unique for each test instance; it names the device, the HostResourceDetails row and this
     * server's entries inside the directory.
     */
    private String dc = "dc" + System.nanoTime();
    private InMemoryDirectoryServer directory;

    @After
    public void clean() throws Exception {
        if (directory != null) {
            directory.shutDown(true);
        }
        EventFilterAPI.update("delete from HostResourceDetails where NAME = ?", new Object[] {dc});
        TopoTestSupport.delete(new String[] {dc});
    }

    private DCObject add() throws Exception {
        return (DCObject) TopoTestSupport.add(new DCObject(), dc, "type=Windows 2003;category=DomainController;ipAddress=127.0.0.1");
    }

    @Test
    public void theRolesAndStoreOfADomainControllerAreRead() throws Exception {
        DCObject dco = add();
        // The owner DN names this device's own server in upper case. A role counts as held when
        // the matching fSMORoleOwner names this server's settings entry.
        String owner = "CN=NTDS Settings,CN=" + dc.toUpperCase() + ",CN=Servers,CN=Site,CN=Sites,CN=Configuration,DC=example,DC=com";
        String other = "CN=NTDS Settings,CN=OTHERDC,CN=Servers,CN=Site,CN=Sites,CN=Configuration,DC=example,DC=com";
        // a server whose name begins this one's holds the RID master, one named in lower case the infrastructure master
        String prefixed = other.replace("OTHERDC", dc.substring(0, dc.length() - 1).toUpperCase());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=example,DC=com");
        // A null schema turns off schema checking in the in-memory server, so entries can carry
        // fSMORoleOwner under these object classes without schema definitions.
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=admin", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 389, null));
        // The root DSE advertises the default, configuration and schema naming contexts that the
        // entries below sit under.
        config.setCustomRootDSEAttributes(Arrays.asList(new Attribute[] {new Attribute("defaultNamingContext", "DC=example,DC=com"),
            new Attribute("configurationNamingContext", "CN=Configuration,DC=example,DC=com"),
            new Attribute("schemaNamingContext", "CN=Schema,CN=Configuration,DC=example,DC=com")}));
        directory = new InMemoryDirectoryServer(config);
        // The domain root and the schema container name this server, so pdcEmulator and
        // schemaMaster are expected as YES. The partitions container names another server, so
        // domainNamingMaster is expected as NO.
        directory.add("dn: DC=example,DC=com", "objectClass: domain", "fSMORoleOwner: " + owner);
        directory.add("dn: CN=Configuration,DC=example,DC=com", "objectClass: container");
        directory.add("dn: CN=Schema,CN=Configuration,DC=example,DC=com", "objectClass: dMD", "fSMORoleOwner: " + owner);
        directory.add("dn: CN=Partitions,CN=Configuration,DC=example,DC=com", "objectClass: crossRefContainer", "fSMORoleOwner: " + other);
        directory.add("dn: CN=System,DC=example,DC=com", "objectClass: container");
        // prefixed drops the last character of the device name, so the named server's name is only
        // a prefix of this one; that is not a match, and ridMaster comes out NO.
        directory.add("dn: CN=RID Manager$,CN=System,DC=example,DC=com", "objectClass: rIDManager", "fSMORoleOwner: " + prefixed);
        // This owner differs from the owner DN only in the case of the server name, yet
        // infrastructureMaster comes out YES, so the names are compared without regard to case.
        directory.add("dn: CN=Infrastructure,DC=example,DC=com", "objectClass: infrastructureUpdate", "fSMORoleOwner: " + owner.replace(dc.toUpperCase(), dc));
        directory.startListening();
        // A tab-separated header and one row. From them the test expects servicePack and
        // versionNumber as given, the store drive "C:", and the store path, which is
        // WindowsDirectory followed by \NTDS\ntds.dit.
        TopoTestSupport.windowsHost("127.0.0.1", "Win32_OperatingSystem",
            "CSDVersion\tSystemDirectory\tVersion\tWindowsDirectory\nService Pack 2\tC:\\WINDOWS\\system32\t5.2.3790\tC:\\WINDOWS\n");
        // The same name and password that were added as bind credentials to the directory.
        EventFilterAPI.update("insert into HostResourceDetails values (?, ?, ?)", new Object[] {dc, "cn=admin", "secret"});

        new DCUtil().queryAndSetPropertiesForDC(dco);
        // queryAndSetPropertiesForDC sets values on the object, and they are read back only after
        // updateObject stores it.
        TopoTestSupport.topo().updateObject(dco);
        Properties props = DataCollectionForDevice.getLastCollectedValuesForDCProps(dc);
        assertEquals("YES", props.getProperty("pdcEmulator"));
        assertEquals("YES", props.getProperty("schemaMaster"));
        assertEquals("YES", props.getProperty("infrastructureMaster"));
        assertEquals("NO", props.getProperty("ridMaster"));
        assertEquals("NO", props.getProperty("domainNamingMaster"));
        assertEquals("Service Pack 2", props.getProperty("servicePack"));
        assertEquals("5.2.3790", props.getProperty("versionNumber"));
        assertEquals("C:", props.getProperty("adStoreDrive"));
        assertEquals("C:\\WINDOWS\\NTDS\\ntds.dit", DataCollectionForDevice.getADStoreFilePath(dc));
    }

    /** Domain controllers are polled only by a server running on Windows. */
    @Test
    public void theStatusPollOfADomainControllerReadsNothingOffWindows() throws Exception {
        add();
        Vector polls = new Vector();
        // The poll is looked up by its tab-joined key of name, device and OID string, and
        // collectData gets it directly rather than waiting for a schedule.
        polls.addElement(((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData("stat\t" + dc + "\t2.2.1.16"));
        OpManagerDataCollector.getInstance().collectData(polls);
        assertEquals("NA", ((DCObject) TopoTestSupport.topo().getByName(dc)).getVersionNumber());
    }
}
