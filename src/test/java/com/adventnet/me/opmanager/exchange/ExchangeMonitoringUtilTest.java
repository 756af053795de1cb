/*
 * Checks, against the live topology and alert database, how ExchangeMonitoringUtil sorts a
 * server's alarms. The first test raises events of several alarm codes on a freshly named server,
 * then reads back which of them count as Exchange alarms and which as Active Directory alarms, and
 * the status derived from each list. The second test reads the enabled value while no module
 * licence is present and expects monitoring to be off.
 */
package com.adventnet.me.opmanager.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;

/**
 * The Exchange and Active Directory alarms of a server, read from the alert database.
 */
public class ExchangeMonitoringUtilTest {

    @Test
    public void theExchangeAlarmsOfAServerAreThoseOfItsExchangeCodes() throws Exception {
        TopoTestSupport.topo();
        // The nanoTime suffix gives each run a new server name, so alarms left by earlier runs
        // cannot change the counts below.
        String server = "mail" + System.nanoTime();
        OpManagerServerUtil.generateEvent(server, 2, server + "_SMTP", "Server", "SMTP service is down", "EXCHANGE_SMTP", server);
        OpManagerServerUtil.generateEvent(server, 1, server + "_Poll", "Server", "Device is down", "DEVICE DOWN", server);
        OpManagerServerUtil.generateEvent(server, 2, server + "_NTDS", "Server", "NTDS is down", "ADSERVICE", server);
        // The two ADSERVICE events share one entity, so the second updates the alarm raised by the
        // first rather than adding a new one.
        OpManagerServerUtil.generateEvent(server, 5, server + "_NTDS", "Server", "NTDS is up", "ADSERVICE", server);

        Vector exchange = ExchangeMonitoringUtil.getExchangeAlarms(server);
        // Of the four events, the test expects only the EXCHANGE_SMTP one in the Exchange list.
        assertEquals(1, exchange.size());
        Properties status = ExchangeMonitoringUtil.getExchangeStatus(exchange);
        // The status property holds the alarm's severity as a string, here the 2 of the SMTP
        // event.
        assertEquals("2", status.getProperty("status"));
        assertEquals(server + "_SMTP", status.getProperty("alarmEntity"));
        assertEquals("1", ExchangeMonitoringUtil.getADStatus(ExchangeMonitoringUtil.getADAlarms(server)).getProperty("status"));
        assertEquals(2, ExchangeMonitoringUtil.getADAlarms(server).size());
    }

    /** Without a licence of the module, Exchange monitoring stays off. */
    @Test
    public void exchangeMonitoringNeedsItsModuleLicence() {
        // The value is read fresh before the check, so the result does not depend on what an
        // earlier test left behind.
        ExchangeMonitoringUtil.readLatestExchangeEnabledValue();
        assertFalse(ExchangeMonitoringUtil.isExchangeEnabled());
    }
}
