package com.adventnet.me.opmanager.server.report;

import java.util.Properties;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * A report's data: the rows of a JasperReports report, the rows of the PDF and HTML tables (row 0
 * the header) and the top rows of the home page's report widgets.
 */
public interface JRDataSourceProvider
{
	public JRDataSource getJRDataSource(Properties props);

	public Vector getResultVector(Properties props);

	public Vector getHTMLReports(Properties props);
}
