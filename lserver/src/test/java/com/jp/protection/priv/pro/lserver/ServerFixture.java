package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseDataImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A licensing server built from the project's own classes, with a license storage file,
 * a configuration naming a secret storage, and the licence checker that init() would create.
 * Module ids are hidden (""), so the storage module is registered under "".
 */
class ServerFixture
{
	final File folder;
	final LicensingServer server = new LicensingServer(LicensingMode.Normal);
	final LicenseSessionManager sessions = new LicenseSessionManager(server);
	final LicenseStorageModule storage = new LicenseStorageModule();

	/** @param storageLines the license storage file's lines */
	ServerFixture(String... storageLines) throws Exception
	{
		folder = Files.createTempDirectory("lserver").toFile();
		server.setServerSessionManager(new ServerSessionManager(server));
		server.setLicenseSessionManager(sessions);
		server.setLicensingServerRules(new LicenseServerRules());
		server.licensingServerConfig = new ServerConfig(write("server.properties",
			"secretStorageFile=" + new File(folder, "secret.properties").getPath().replace('\\', '/')));
		server.licensingServerConfig.read();
		Field checker = LicensingServer.class.getDeclaredField("licenseManager");
		checker.setAccessible(true);
		checker.set(server, new LicenseChecker(server));
		storage.init(server, attributes("fileName", write("licenses.csv", storageLines).getPath()));
		server.addModule("", storage);
	}

	File write(String name, String... lines) throws IOException
	{
		File file = new File(folder, name);
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes());
		return file;
	}

	static Map<String, Object> attributes(Object... pairs)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		for (int n = 0; n < pairs.length; n += 2)
			map.put((String) pairs[n], pairs[n + 1]);
		return map;
	}

	static LicenseDataImpl request(String licenseNumber, int model)
	{
		LicenseDataImpl request = new LicenseDataImpl();
		request.setProduct("Product");
		request.setLicenseNumber(licenseNumber);
		request.setUserLicensingModel(model);
		request.setNumberCopies(1);
		return request;
	}

	/** A statistics module on the given request log, registered beside the storage module. */
	LicensingStatisticsModule statistics(File requestLog) throws Exception
	{
		LicensingStatisticsModule module = new LicensingStatisticsModule();
		module.init(server, attributes("fileName", requestLog.getPath(),
			"requestStatisticsFileName", new File(folder, "requests.csv").getPath(),
			"licenseStatisticsFileName", new File(folder, "licenses-statistics.csv").getPath()));
		server.addModule("statistics", module);
		return module;
	}
}
