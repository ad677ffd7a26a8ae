/*
 * Checks which commons-logging logger each flag gives: debu uses the logger name, quer and stat
 * append .quer and .stat, and with stat off the logger named sysname is used.
 */
package net.garrilio.engine.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.Test;

class WriteLogServiceTest {
	@Test
	void loggersAreNamedAfterTheLoggerName() {
		WriteLogService service = new WriteLogService();
		service.setLoggerName("Order");
		service.setDebu(true);
		service.setQuer(true);
		service.setStat(false);
		assertSame(LogFactory.getLog("Order"), service.getDebuLogger());
		assertSame(LogFactory.getLog("Order.quer"), service.getQuerLogger());
		assertSame(LogFactory.getLog(WriteLogService.sysname), service.getStatLogger());
		service.setStat(true);
		assertSame(LogFactory.getLog("Order.stat"), service.getStatLogger());
	}
}
