/*
 * Fetches a device configuration on a background thread, saves it as JSON in a file under the app
 * directory, and applies it as the device override. fetchDeviceConfig starts the fetch and then
 * waits on a latch only when no cached file exists yet, so an existing cached copy is read at
 * once, even while the fetch is still running. Either way it reads the file through
 * readCachedConfig, builds the device info and passes it to DeviceFilter. If the file is missing
 * or cannot be read, the override is left unchanged. Instances only carry start and end times, a
 * ratio and a speed.
 */
package com.norratia.android.device;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.DeviceInfoBuilder;

import app.media.util.AppStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceConfigCache {
	private long startTime;
	private long endTime;
	private double ratio;
	private double speed;

	/**
	 * The argument order is endTime, then startTime, then speed before ratio, which differs from
	 * the order of the fields.
	 */
	public DeviceConfigCache(long endTime, long startTime, double speed, double ratio) {
		this.startTime = startTime;
		this.ratio = ratio;
		this.endTime = endTime;
		this.speed = speed;
	}

	public long getStartTime() {
		return startTime;
	}

	public double getRatio() {
		return ratio;
	}

	public long getEndTime() {
		return endTime;
	}

	public double getSpeed() {
		return speed;
	}

	public static void fetchDeviceConfig() {
		// The latch is counted down only after a successful write, so a fetch that returns null or
		// throws makes the caller wait the full timeout.
		final CountDownLatch getLatch = new CountDownLatch(1);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DeviceInfoBuilder result = AppStorage.fetchDeviceInfo();

					if (result != null) {
						// The JSON goes to a side file that then replaces the cache, so a reader
						// never sees a half-written cache.
						File written = new File(AppStorage.getAppDirectory() + "/.config.tmp");
						FileWriter writer = new FileWriter(written);

						String jsonString = "";

						// Serialize to JSON, writing a JSON null for a null source
						Gson gson = new Gson();
						if (result == null) {
							Object src = JsonNull.INSTANCE;
							StringWriter stringWriter = new StringWriter();
							gson.toJson(src, stringWriter);
							jsonString = stringWriter.toString();
						} else {
							StringWriter stringWriter = new StringWriter();
							gson.toJson(result, result.getClass(), stringWriter);
							jsonString = stringWriter.toString();
						}

						writer.write(jsonString);
						writer.close();
						written.renameTo(new File(AppStorage.getAppDirectory() + "/.config"));

						Norratia.Logger.log("Successfully cached device configuration response.");

						getLatch.countDown(); // Release await with a result
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})).start();

		Norratia.Logger.log("Attempting to get cached device configuration...");
		if (hasCachedConfig() == false) {
			try {
				// After a timeout the code carries on, and the read below returns null unless the
				// file has appeared in the meantime.
				getLatch.await(5000, TimeUnit.MILLISECONDS); // Wait up to 5
				// seconds for an
				// async call
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		DeviceInfoBuilder result = readCachedConfig();

		if (result != null) {
			DeviceInfo deviceInfo = result.build();
			Norratia.Logger.log("Device configured!");
			DeviceFilter.setDeviceOverride(deviceInfo);
		} else {
			Norratia.Logger.log("Unable to get cached device configuration. Falling back to configuration list.");
		}
	}

	public static DeviceInfoBuilder readCachedConfig() {
		try {

			if (hasCachedConfig()) {
				BufferedReader reader = new BufferedReader(new FileReader(
						AppStorage.getAppDirectory() + "/.config"));
				String line = "";
				StringBuilder total = new StringBuilder();
				// readLine drops line breaks, so the lines are joined with no separator; the JSON
				// still parses because whitespace between tokens does not matter.
				while ((line = reader.readLine()) != null) {
					total.append(line);
				}
				reader.close();

				return new Gson().fromJson(total.toString(),
						DeviceInfoBuilder.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the file is absent or when reading or parsing throws.
		return null;
	}

	public static boolean hasCachedConfig() {
		return (new File(AppStorage.getAppDirectory()
				+ "/.config").exists());
	}
}
