/*
 * Runs MickeyInit on a conf file written to a temporary directory. The file lists a missing data
 * file and then a readable one. The test checks that the readable file's rows reach
 * ServicesDefinition and ADServicesDefinition and are recorded in ConfFile, that the missing file
 * leaves no record, and that a second run adds no duplicate service row. clean then deletes the
 * test's service and every ConfFile row whose URL lies under the temporary directory.
 */
package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.util.NmsUtil;

public class MickeyInitTest {

    private String service = "svc" + System.nanoTime();
    private File dir;

    @BeforeClass
    public static void tables() throws Exception {
        // Creates the database tables once for the whole class, before any instance or test runs.
        NmsMainBE.initDatabase();
    }

    @After
    public void clean() throws Exception {
        // dir is assigned only inside the test, so if the test fails before that point, clean hits
        // a null dir.
        NmsUtil.relapi.execute("DELETE FROM ServicesDefinition WHERE SERVICENAME = '" + service + "'");
        NmsUtil.relapi.execute("DELETE FROM ConfFile WHERE URL LIKE '" + dir.getPath() + "%'");
    }

    private static File write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    @Test
    public void loadsEachListedFileOnceAndSkipsUnreadableOnes() throws Exception {
        dir = Files.createTempDirectory("mickey").toFile();
        // Both elements carry the same SERVICEDEFINITIONID attribute, so the join in the first
        // count pairs the two rows.
        File data = write(new File(dir, "services.xml"), "<d><ServicesDefinition SERVICEDEFINITIONID=\"UVH@s\" SERVICENAME=\"" + service
                + "\"/><ADServicesDefinition SERVICEDEFINITIONID=\"UVH@s\"/></d>");
        File missing = new File(dir, "missing.xml");
        // The missing file is listed first, so the loader has to go on past an unreadable entry to
        // reach the data file.
        File conf = write(new File(dir, "conf.xml"), "<c><ConfFile URL=\"" + missing + "\"/><ConfFile URL=\"" + data + "\"/></c>");
        // The arguments are the database parameters file followed by the conf file listing what to
        // load.
        String[] args = {"conf/database_params.conf", conf.getPath()};

        MickeyInit init = new MickeyInit();
        init.callMain(args);
        assertTrue(init.isInitialized());
        assertEquals(1, TopoTestSupport.count("SELECT COUNT(*) FROM ServicesDefinition s JOIN ADServicesDefinition a ON a.SERVICEDEFINITIONID = s.SERVICEDEFINITIONID WHERE s.SERVICENAME = ?", service));
        assertEquals(1, TopoTestSupport.count("SELECT COUNT(*) FROM ConfFile WHERE URL = ?", data.getPath()));
        assertEquals(0, TopoTestSupport.count("SELECT COUNT(*) FROM ConfFile WHERE URL = ?", missing.getPath()));

        // A new instance with the same arguments checks that a second load leaves the service row
        // count at one.
        new MickeyInit().callMain(args);
        assertEquals(1, TopoTestSupport.count("SELECT COUNT(*) FROM ServicesDefinition WHERE SERVICENAME = ?", service));
    }
}
