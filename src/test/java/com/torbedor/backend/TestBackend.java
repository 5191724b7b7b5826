package com.torbedor.backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Starts the backend stand-in once, on the port of the ireader.server setting, over a fresh copy
 * of stubs/backend-data.
 */
public class TestBackend
{
	private static BackendServer sServer;

	public static synchronized BackendServer start() throws IOException
	{
		if (sServer == null)
		{
			String base = System.getProperty("ireader.server");
			int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
			Path data = Files.createTempDirectory("backend-data");
			File[] files = new File("stubs/backend-data").listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			sServer = new BackendServer();
			sServer.start(data.toFile(), port);
		}
		return sServer;
	}
}
