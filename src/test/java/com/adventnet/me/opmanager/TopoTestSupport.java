package com.adventnet.me.opmanager;

import java.util.Properties;

import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The topology API as the server start registers it (with the hooks of conf/TopoHooks.conf), and row clean-up.
 */
public class TopoTestSupport {

    public static synchronized TopoAPI topo() throws Exception {
        if (NmsUtil.getAPI("TopoAPI") == null) {
            NmsUtil.readServerParams();
            NmsMainBE.initDatabase();
            TopoAPI api = new TopoAPI();
            NmsUtil.registerAPI("TopoAPI", api);
            api.createHooks(NmsUtil.AIM_ROOT + "conf/TopoHooks.conf");
        }
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    public static void delete(String[] names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            ManagedObject mo = topo().getByName(names[i]);
            if (mo != null) {
                topo().deleteObject(mo, false, true);
            }
        }
    }

    public static ManagedObject add(ManagedObject mo, String name, String props) throws Exception {
        mo.setName(name);
        Properties p = new Properties();
        p.load(new java.io.StringReader(props.replace(';', '\n')));
        mo.setProperties(p);
        topo().addObject(mo);
        return topo().getByName(name);
    }
}
