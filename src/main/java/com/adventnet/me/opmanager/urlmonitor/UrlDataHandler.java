package com.adventnet.me.opmanager.urlmonitor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * The check of a URL: a GET of its address (urlAddress) within its timeout (seconds, 30 when
 * not set). It is up when the server answers with a status below 400 and, when matchContent is
 * set, the page contains that text.
 */
public class UrlDataHandler
{
	private static UrlDataHandler handle = new UrlDataHandler();

	public static UrlDataHandler getInstance()
	{
		return handle;
	}

	/** The check of a saved URL monitor. */
	public Properties getUrlData(UrlObject url)
	{
		return checkUrlData(url.getProperties());
	}

	/**
	 * The check of URL settings: status ("up" or "down"), responseTime (ms, -1 when there is no
	 * answer), responseCode and message.
	 */
	public Properties checkUrlData(Properties settings)
	{
		Properties result = new Properties();
		long start = System.currentTimeMillis();
		String status = "down";
		String message;
		int code = -1;
		long responseTime = -1;
		try
		{
			int timeout = Integer.parseInt(settings.getProperty("timeout", "30").trim()) * 1000;
			HttpURLConnection connection = (HttpURLConnection) new URL(settings.getProperty("urlAddress")).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			String page;
			try
			{
				code = connection.getResponseCode();
				try(InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream())
				{
					page = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
				}
			}
			finally
			{
				connection.disconnect();
			}
			responseTime = System.currentTimeMillis() - start;
			String match = settings.getProperty("matchContent", "");
			if(code >= 400)
			{
				message = "The server answered with status " + code;
			}
			else if(match.length() > 0 && page.indexOf(match) < 0)
			{
				message = "The page does not contain \"" + match + "\"";
			}
			else
			{
				status = "up";
				message = "The URL answers";
			}
		}
		catch(Exception e)
		{
			message = "The URL does not answer: " + e.getMessage();
		}
		result.setProperty("status", status);
		result.setProperty("responseTime", String.valueOf(responseTime));
		result.setProperty("responseCode", String.valueOf(code));
		result.setProperty("message", message);
		return result;
	}
}
