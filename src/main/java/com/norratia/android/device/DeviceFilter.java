/*
 * Decides whether the running Android device may use the library and picks the encoding profile it
 * runs with, all through static state shared by the whole class. Rule calls such as whitelistBoard
 * or blacklistDeviceVersion forward board, device and SDK rules to one lazily created ListManager,
 * while whitelistAllDevices, useListOnly and setDeviceOverride set flags or fields that are read
 * later. isDeviceWhitelisted asks the ListManager for a matching entry on every call, then falls
 * back to the flags and finally to getProvider. getProvider tries an explicit override, a cached
 * configuration, then the built-in table filled by loadKnownDevices and keyed through
 * DeviceLookup.resolveDevice, and settles on BaseConfig otherwise. The resolved profile is kept
 * after the first resolution, so later cache or table changes have no effect until
 * setDeviceOverride clears it.
 */
package com.norratia.android.device;

import android.os.Build;

import com.norratia.android.Norratia.Logger;
import com.norratia.android.server.model.DeviceInfoBuilder;
import com.norratia.android.server.model.Dimensions;

import java.util.HashMap;

/**
 * Every member is static, so all callers in the process share one set of rules, one pair of flags
 * and one resolved profile; the class holds no instance state.
 */
public final class DeviceFilter {
  /**
   * Memoized result of getProvider, where null means not yet resolved. setDeviceOverride sets it
   * back to null so that the next getProvider call rebuilds it from the new override.
   */
  private static DeviceProfile currentProvider;
  /**
   * Created on first use by getListManager and never replaced afterwards, so every whitelist and
   * blacklist call adds to the same ListManager that isDeviceWhitelisted queries.
   */
  private static ListManager listManager;

  /**
   * When true, isDeviceWhitelisted returns true for a device with no matching list entry. A
   * matching entry still decides on its own, so a deny entry wins over this flag.
   */
  private static boolean whitelistAll;
  /**
   * Set only by useListOnly and never cleared in this class. When it is true, no list entry
   * matches and whitelistAll is false, the profile fallback is skipped and the device is refused.
   */
  private static boolean listOnly;

  /**
   * Maps DeviceKey to encoding settings. It stays null until loadKnownDevices fills it, and that
   * null state is also what tells loadKnownDevices whether to build the table.
   */
  private static HashMap<DeviceKey, DeviceInfo> knownDevices = null;
  /**
   * Profile supplied by setDeviceOverride. When it is non-null, getProvider uses it ahead of the
   * cached config and the built-in table.
   */
  private static DeviceInfo deviceOverride = null;

  /**
   * Leaves listOnly untouched. Calling this after useListOnly turns the allow-all behaviour back
   * on, because useListOnly clears whitelistAll only at the moment it runs.
   */
  public static void whitelistAllDevices() {
    whitelistAll = true;
  }

  /**
   * currentProvider is cleared so the next getProvider call rebuilds the profile from this value
   * instead of returning the old one. Passing null removes the override, and resolution then falls
   * back to the cached config, the table and BaseConfig in turn. Any non-null override becomes an
   * OverrideConfig, so a device with no list entry then also passes isDeviceWhitelisted unless
   * listOnly is set.
   */
  public static void setDeviceOverride(DeviceInfo deviceInfo) {
    currentProvider = null;
    deviceOverride = deviceInfo;
  }

  /**
   * Adds a board-wide allow rule. Which rule wins when a board rule and a device rule both match
   * is decided by ListManager.findMatch, not here.
   */
  public static void whitelistBoard(String board) {
    Logger.info("whitelisting board " + board);
    getListManager().addWhitelistedBoard(board);
  }

  /**
   * Same as whitelistBoard but tied to one SDK level. The number goes to ListManager unchecked.
   */
  public static void whitelistBoardVersion(String board, int sdkVersion) {
    Logger.info("whitelisting board " + board + " on version " + sdkVersion);
    getListManager().addWhitelistedBoardForSdk(board, sdkVersion);
  }

  /**
   * Makes the lists the only source of a yes. Clearing whitelistAll sends an unmatched device to
   * the default refusal, and listOnly skips the profile fallback in isDeviceWhitelisted.
   * ListManager is also told through enableListOnly.
   */
  public static void useListOnly() {
    listOnly = true;
    whitelistAll = false;
    getListManager().enableListOnly();
  }

  /**
   * Adds a board-wide deny rule. When findMatch returns it, isDeviceWhitelisted returns its white
   * value of false even if whitelistAll is set, because the allow-all branch needs a null entry.
   */
  public static void blacklistBoard(String board) {
    Logger.info("blacklisting board " + board);
    getListManager().addBlacklistedBoard(board);
  }

  /**
   * Records a deny rule for one board at one SDK level. Like every rule method, it only stores the
   * rule; the decision happens when isDeviceWhitelisted runs.
   */
  public static void blacklistBoardVersion(String board, int sdkVersion) {
    Logger.info("blacklisting board " + board + " on version " + sdkVersion);
    getListManager().addBlacklistedBoardForSdk(board, sdkVersion);
  }

  /**
   * Adds an allow rule keyed on the device name instead of the board.
   */
  public static void whitelistDevice(String device) {
    Logger.info("whitelisting device " + device);
    getListManager().addWhitelistedDevice(device);
  }

  /**
   * Allow rule for one device name at one SDK level, forwarded to ListManager unchanged.
   */
  public static void whitelistDeviceVersion(String device, int sdkVersion) {
    Logger.info("whitelisting device " + device + " on version " + sdkVersion);
    getListManager().addWhitelistedDeviceForSdk(device, sdkVersion);
  }

  /**
   * Reaches its answer in a fixed order: a matching list entry decides outright, then
   * whitelistAll, then, unless listOnly is set, whether getProvider found a specific profile;
   * otherwise the answer is false. Example: a blacklisted board with whitelistAll set yields an
   * entry with white false, so the first branch is skipped and false is returned.
   */
  public static boolean isDeviceWhitelisted() {
    // Starts as true so that the early return in the fallback branch can hand back true without
    // setting it. Every refusing path sets it to false explicitly.
    boolean result = true;

    // findMatch runs on every call, so a rule added after an earlier check still counts the next
    // time.
    ListEntry entry = getListManager().findMatch();


    // Only reached with no matching entry, and result stays true. An entry of either kind goes to
    // the next branch instead.
    if (whitelistAll && entry == null) {
      Logger.info("All devices are whitelisted.");
    } else if (entry != null) {
      Logger.debug("Device or board matches whitelist entry: ");
      Logger.debug("  board: " + entry.board);
      Logger.debug("  device: " + entry.device);
      Logger.debug("  sdkVersion: " + entry.sdkVersion);
      Logger.debug("  white: " + entry.white);

      // The entry decides both ways: an allow entry gives true and a deny entry gives false,
      // regardless of whitelistAll or listOnly.
      result = entry.white;
    } else {
      if (!listOnly) {
        Logger.debug("Whitelist entry not found, looking in device info list. ");

        // This call resolves and caches the profile as a side effect. It may read the cached
        // config and build the whole known-device table, so a whitelist check can be the first
        // place that work happens.
        DeviceProfile profile = getProvider();
        // An override, a cached config and a table hit all produce an OverrideConfig and so pass
        // here. The generic fallback BaseConfig is what a device with none of these receives.
        if (profile instanceof OverrideConfig) {
          Logger.info("Device found in info list, whitelisted!");
          return result;
        }
      }

      // Reached when listOnly is set or when no specific profile was found, so an unmatched device
      // is refused by default.
      Logger.info("Blacklisted by default.");
      result = false;
    }

    return result;
  }

  /**
   * Fills the table on the first call and does nothing on later ones, because the null check skips
   * the whole body once the map exists. getProvider calls it before every table lookup, and being
   * public it may also run before any getProvider call. Each entry is built with DeviceInfoBuilder
   * and stored under its DeviceKey. A key stored twice would keep only the later value, since
   * HashMap.put replaces the earlier one.
   */
  public static void loadKnownDevices() {
    // This null check is the only guard. Once assigned, the map is never rebuilt or cleared in
    // this class.
    if (knownDevices == null) {
      // An entry is reachable only if DeviceLookup.resolveDevice in getProvider can return its
      // key.
      knownDevices = new HashMap<DeviceKey, DeviceInfo>();

      // Most entries follow this pattern: encoder dimensions, this encoder name, the video/avc
      // MIME type and color format 21, with only the dimensions and display name changing from one
      // entry to the next.
      DeviceInfo xperiaSP = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia SP")
          .build();

      // getProvider looks entries up by this key. The string given to setName plays no part in
      // matching.
      knownDevices.put(DeviceKey.xperiaSP, xperiaSP);

      DeviceInfo xperiaAX = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia AX")
          .build();

      knownDevices.put(DeviceKey.xperiaAX, xperiaAX);

      // Same settings as the two entries above, apart from the display name.
      DeviceInfo dm015k = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney Mobile DM015K")
          .build();

      knownDevices.put(DeviceKey.dm015k, dm015k);

      DeviceInfo xperiaZ2 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z2")
          .build();

      knownDevices.put(DeviceKey.xperiaZ2, xperiaZ2);

      // Uses 800 with 1280 instead of 720. Across the table, 1280 is paired with 720, 768 or 800
      // in every entry that sets dimensions, except for one 384 by 640 entry further down.
      DeviceInfo sht22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PAD SHT22")
          .build();

      knownDevices.put(DeviceKey.sht22, sht22);

      // Sets only the MIME type and name, so dimensions, encoder name and color format are
      // whatever DeviceInfoBuilder supplies by default. A table hit still yields an
      // OverrideConfig, so the device passes the profile fallback in isDeviceWhitelisted.
      DeviceInfo note3 = new DeviceInfoBuilder()
          .setMimeFormat("video/avc")
          .setName("Galaxy Note 3")
          .build();

      knownDevices.put(DeviceKey.note3, note3);

      // Differs from the common pattern in three ways: its own encoder name, codec padding rule 4,
      // and setUseHW2D(false). Padding rule 4 combined with setUseHW2D(false) recurs in a few
      // later entries.
      DeviceInfo samsungGalaxyS5 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.Exynos.AVC.Encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setUseHW2D(false)
          .setName("Galaxy S5")
          .build();

      // Two entries carry this display name under different keys and with different encoder names.
      // The key resolved by DeviceLookup, not the name, decides which encoder settings apply.
      knownDevices.put(DeviceKey.samsungGalaxyS5, samsungGalaxyS5);

      DeviceInfo xperiaZ2tab = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z2 Tablet")
          .build();

      knownDevices.put(DeviceKey.xperiaZ2tab, xperiaZ2tab);

      // Padding rule 4 is the only setting added to the common pattern.
      DeviceInfo htcOneM8 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("HTC One M8")
          .build();

      knownDevices.put(DeviceKey.htcOneM8, htcOneM8);

      DeviceInfo sh05f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney Mobile on docomo SH-05F")
          .build();

      knownDevices.put(DeviceKey.sh05f, sh05f);

      // Sets no encoder name and uses color format 19 instead of 21. It is one of two entries in
      // the table with 19.
      DeviceInfo f05e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setMimeFormat("video/avc")
          .setColorFormat(19)
          .setName("ARROWS Tab F-05E")
          .build();

      knownDevices.put(DeviceKey.f05e, f05e);

      DeviceInfo htcOneM7 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("HTC One M7")
          .build();

      knownDevices.put(DeviceKey.htcOneM7, htcOneM7);

      DeviceInfo f05f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS NX F-05F")
          .build();

      knownDevices.put(DeviceKey.f05f, f05f);

      // Common pattern plus padding rule 4, with the shared encoder name and no HW2D change.
      DeviceInfo samsungGalaxyS4Msm = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("Galaxy S4")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS4Msm, samsungGalaxyS4Msm);

      // Common pattern at 768 by 1280.
      DeviceInfo sbm201f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS A SoftBank 201F")
          .build();

      knownDevices.put(DeviceKey.sbm201f, sbm201f);

      DeviceInfo xx203sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE Xx 203SH")
          .build();

      knownDevices.put(DeviceKey.xx203sh, xx203sh);

      DeviceInfo zfjl22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS Z FJL22")
          .build();

      knownDevices.put(DeviceKey.zfjl22, zfjl22);

      DeviceInfo xperiaA2 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia A2")
          .build();

      knownDevices.put(DeviceKey.xperiaA2, xperiaA2);

      DeviceInfo sh10d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE sv SH-10D")
          .build();

      knownDevices.put(DeviceKey.sh10d, sh10d);

      DeviceInfo so03e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Tablet Z")
          .build();

      knownDevices.put(DeviceKey.so03e, so03e);

      DeviceInfo a301f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS A SoftBank 301F")
          .build();

      knownDevices.put(DeviceKey.a301f, a301f);

      DeviceInfo sh02e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE ZETA SH-02E")
          .build();

      knownDevices.put(DeviceKey.sh02e, sh02e);

      DeviceInfo sh02f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE EX SH-02F")
          .build();

      knownDevices.put(DeviceKey.sh02f, sh02f);

      // Has its own encoder name and color format 19. Together with the earlier entry that uses
      // 19, these are the only two that do not use 21.
      DeviceInfo f04e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.Nvidia.h264.encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(19)
          .setName("F-04E")
          .build();

      knownDevices.put(DeviceKey.f04e, f04e);

      // setConfigureAudio(false) is the only change from the common pattern. Every entry that sets
      // this flag uses dimensions 768 and 1280.
      DeviceInfo optimusG = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureAudio(false)
          .setName("LG G Optimus")
          .build();

      knownDevices.put(DeviceKey.optimusG, optimusG);

      DeviceInfo t02d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("T-02D")
          .build();

      knownDevices.put(DeviceKey.t02d, t02d);

      // Padding rule 4 on top of the common pattern, as in the other entries of this kind above.
      DeviceInfo htcOneMax = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("HTC One Max")
          .build();

      knownDevices.put(DeviceKey.htcOneMax, htcOneMax);

      DeviceInfo xx302sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE Xx mini 302SH")
          .build();

      knownDevices.put(DeviceKey.xx302sh, xx302sh);

      DeviceInfo kyl22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Kyocera Digno M")
          .build();

      knownDevices.put(DeviceKey.kyl22, kyl22);

      DeviceInfo sbm200sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("PANTONE 6 200SH")
          .build();

      knownDevices.put(DeviceKey.sbm200sh, sbm200sh);

      // The only entry that names an audio encoder. It sets no video encoder name and adds padding
      // rule 4.
      DeviceInfo htcOneXPlus = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setAudioEncoderName("OMX.google.aac.encoder")
          .setCodecPaddingRule(4)
          .setName("HTC One X+")
          .build();

      knownDevices.put(DeviceKey.htcOneXPlus, htcOneXPlus);

      DeviceInfo fjt21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS Tab FJT21")
          .build();

      // Stored under a key whose name differs from the local variable. DeviceLookup has to return
      // this key for the entry to be found.
      knownDevices.put(DeviceKey.fjt21_jp_kdi, fjt21);

      DeviceInfo n04e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("NEC Medias X N-04E")
          .build();

      // Key name and variable name differ here too; only the key matters for lookup.
      knownDevices.put(DeviceKey.mediasXn04e, n04e);

      DeviceInfo dm016sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney mobile DMO16SH")
          .build();

      knownDevices.put(DeviceKey.dm016sh, dm016sh);

      DeviceInfo xx304sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS Xx 304SH")
          .build();

      knownDevices.put(DeviceKey.xx304sh, xx304sh);

      // Another entry with audio configuration turned off, again at 768 by 1280.
      DeviceInfo l02e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureAudio(false)
          .setName("L-02E")
          .build();

      knownDevices.put(DeviceKey.l02e, l02e);

      DeviceInfo droidDna = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("HTC Droid DNA")
          .build();

      knownDevices.put(DeviceKey.droidDna, droidDna);

      DeviceInfo kyy24 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Kyocera TORQUE G01")
          .build();

      knownDevices.put(DeviceKey.kyy24, kyy24);

      // Like the common pattern but without an encoder name, so that value comes from
      // DeviceInfoBuilder's default.
      DeviceInfo f02e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS X F-02E")
          .build();

      knownDevices.put(DeviceKey.f02e, f02e);

      DeviceInfo kyy22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("URBANO L02")
          .build();

      knownDevices.put(DeviceKey.kyy22, kyy22);

      DeviceInfo kyy23 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("URBANO L03")
          .build();

      knownDevices.put(DeviceKey.kyy23, kyy23);

      DeviceInfo kyy21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("URBANO L01")
          .build();

      knownDevices.put(DeviceKey.kyy21, kyy21);

      DeviceInfo sh07e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE si SH-07E")
          .build();

      knownDevices.put(DeviceKey.sh07e, sh07e);

      DeviceInfo f03f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney Mobile on docomo F-03F")
          .build();

      knownDevices.put(DeviceKey.f03f, f03f);

      DeviceInfo lgl22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("LG isai LGL22 / LG G2")
          .build();

      knownDevices.put(DeviceKey.lgl22, lgl22);

      DeviceInfo lgl23 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("LG G Flex")
          .build();

      knownDevices.put(DeviceKey.lgl23, lgl23);

      DeviceInfo lgl24 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("LG isai LGL24 / LG G3")
          .build();

      knownDevices.put(DeviceKey.lgl24, lgl24);

      // Shares its encoder name with the earlier color-format-19 entry but uses 21. In this table
      // the encoder name alone does not determine the color format.
      DeviceInfo f10d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.Nvidia.h264.encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("F-10D")
          .build();

      knownDevices.put(DeviceKey.f10d, f10d);

      DeviceInfo xperiaA = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia A")
          .build();

      knownDevices.put(DeviceKey.xperiaA, xperiaA);

      // Uses its own encoder name with otherwise common settings and no padding rule.
      DeviceInfo note2 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.SEC.AVC.Encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Galaxy Note 2")
          .build();

      knownDevices.put(DeviceKey.note2, note2);

      DeviceInfo xperiaZ = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z")
          .build();

      knownDevices.put(DeviceKey.xperiaZ, xperiaZ);

      DeviceInfo wx10k = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("WX10K")
          .build();

      knownDevices.put(DeviceKey.wx10k, wx10k);

      DeviceInfo xperiaV = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia V")
          .build();

      knownDevices.put(DeviceKey.xperiaV, xperiaV);

      DeviceInfo shl21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE SERIE SHL21 Pro")
          .build();

      knownDevices.put(DeviceKey.shl21, shl21);

      DeviceInfo shl22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE SERIE SHL22")
          .build();

      knownDevices.put(DeviceKey.shl22, shl22);

      DeviceInfo shl23 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE SERIE SHL23")
          .build();

      knownDevices.put(DeviceKey.shl23, shl23);

      DeviceInfo shl24 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE SERIE mini SHL24")
          .build();

      knownDevices.put(DeviceKey.shl24, shl24);

      DeviceInfo shl25 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE SERIE SHL25")
          .build();

      knownDevices.put(DeviceKey.shl25, shl25);

      DeviceInfo sbm205sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE ss 205SH")
          .build();

      knownDevices.put(DeviceKey.sbm205sh, sbm205sh);

      DeviceInfo vegaPtl21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Pantech VEGA PTL21")
          .build();

      knownDevices.put(DeviceKey.vegaPtl21, vegaPtl21);

      DeviceInfo samsungGalaxyS3Msm = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("Galaxy S3")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS3Msm, samsungGalaxyS3Msm);

      DeviceInfo xperiaZL = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia ZL")
          .build();

      knownDevices.put(DeviceKey.xperiaZL, xperiaZL);

      DeviceInfo infobarA02 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("INFOBAR A02")
          .build();

      knownDevices.put(DeviceKey.infobarA02, infobarA02);

      DeviceInfo scl21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("scl21")
          .build();

      knownDevices.put(DeviceKey.scl21, scl21);

      DeviceInfo sh04e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE EX SH-04E")
          .build();

      knownDevices.put(DeviceKey.sh04e, sh04e);

      // Same three differences as the earlier entry with setUseHW2D(false): its own encoder name,
      // padding rule 4 and HW2D turned off.
      DeviceInfo samsungGalaxyS4 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.Exynos.AVC.Encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setUseHW2D(false)
          .setName("Galaxy S4")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS4, samsungGalaxyS4);

      DeviceInfo f02f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS Tab F-02F")
          .build();

      knownDevices.put(DeviceKey.f02f, f02f);

      DeviceInfo xperiaZ1 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z1")
          .build();

      knownDevices.put(DeviceKey.xperiaZ1, xperiaZ1);

      DeviceInfo xperiaZ3 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z3")
          .build();

      knownDevices.put(DeviceKey.xperiaZ3, xperiaZ3);

      // The only entry with setSwapUV(true), and the one with the smallest dimensions. 384 and 640
      // are exactly half of 768 and 1280. It also has its own encoder name and padding rule 4.
      DeviceInfo huaweiMediaPadX = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(384, 640))
          .setEncoderName("OMX.k3.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setSwapUV(true)
          .setCodecPaddingRule(4)
          .setName("Huawei Media Pad X")
          .build();

      knownDevices.put(DeviceKey.huaweiMediaPadX, huaweiMediaPadX);

      DeviceInfo f01f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS NX F-01F")
          .build();

      knownDevices.put(DeviceKey.f01f, f01f);

      // Shares its display name with an earlier entry but uses the common encoder name and never
      // calls setUseHW2D, so its HW2D setting is DeviceInfoBuilder's default.
      DeviceInfo samsungGalaxyS5Msm = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("Galaxy S5")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS5Msm, samsungGalaxyS5Msm);

      DeviceInfo sh08e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PAD SH-08E")
          .build();

      knownDevices.put(DeviceKey.sh08e, sh08e);

      // Audio configuration is off here as well, with the usual 768 by 1280 dimensions.
      DeviceInfo l05d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureAudio(false)
          .setName("L-05D")
          .build();

      knownDevices.put(DeviceKey.l05d, l05d);

      DeviceInfo xx303sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE Xx mini 303SH")
          .build();

      knownDevices.put(DeviceKey.xx303sh, xx303sh);

      // Sets dimensions, MIME type and name only, with no encoder name or color format.
      DeviceInfo motoG = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setMimeFormat("video/avc")
          .setName("Motorola Moto G")
          .build();

      knownDevices.put(DeviceKey.motoG, motoG);

      DeviceInfo sh01e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE si SH-01E")
          .build();

      knownDevices.put(DeviceKey.sh01e, sh01e);

      DeviceInfo sh01f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE ZETA SH-01F")
          .build();

      knownDevices.put(DeviceKey.sh01f, sh01f);

      // Sets only dimensions, padding rule 4 and a name. MIME type, encoder name and color format
      // are all left to DeviceInfoBuilder's defaults.
      DeviceInfo nexus10 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setCodecPaddingRule(4)
          .setName("Nexus 10")
          .build();

      knownDevices.put(DeviceKey.nexus10, nexus10);

      DeviceInfo mediasXn06e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("NEC Medias X N-06E")
          .build();

      knownDevices.put(DeviceKey.mediasXn06e, mediasXn06e);

      DeviceInfo motoX = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Motorola Moto X")
          .build();

      knownDevices.put(DeviceKey.motoX, motoX);

      DeviceInfo wx04sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("WX04SH")
          .build();

      knownDevices.put(DeviceKey.wx04sh, wx04sh);

      // One of three entries displayed under the same name. This one and a later one share
      // identical settings (their own encoder name, padding rule 4, HW2D off), while the third
      // uses the common encoder name with padding rule 4 and keeps HW2D at its default.
      DeviceInfo samsungGalaxyS34pt2Minus = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.SEC.AVC.Encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setUseHW2D(false)
          .setName("Galaxy S3")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS34pt2Minus, samsungGalaxyS34pt2Minus);

      // Common pattern with padding rule 4 added.
      DeviceInfo samsungGalaxyMega6pt3 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setName("Samsung Galaxy Mega 6.3")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyMega6pt3, samsungGalaxyMega6pt3);

      DeviceInfo n03e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney Mobile on docomo N-03E")
          .build();

      knownDevices.put(DeviceKey.n03e, n03e);

      DeviceInfo htl23 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("HTC J Butterfly HTL23")
          .build();

      knownDevices.put(DeviceKey.htl23, htl23);

      DeviceInfo htl22 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("HTC J One")
          .build();

      knownDevices.put(DeviceKey.htl22, htl22);

      DeviceInfo htl21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("HTC J Butterfly")
          .build();

      knownDevices.put(DeviceKey.htl21, htl21);

      DeviceInfo sh09d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("SH-09D")
          .build();

      knownDevices.put(DeviceKey.sh09d, sh09d);

      DeviceInfo a202f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS A SoftBank 202F")
          .build();

      knownDevices.put(DeviceKey.a202f, a202f);

      DeviceInfo dignoR = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Kyocera Digno R")
          .build();

      knownDevices.put(DeviceKey.dignoR, dignoR);

      DeviceInfo elugaX = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ELUGA X P-02")
          .build();

      knownDevices.put(DeviceKey.elugaX, elugaX);

      DeviceInfo elugaP = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ELUGA P")
          .build();

      knownDevices.put(DeviceKey.elugaP, elugaP);

      DeviceInfo fjl21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("FJL21")
          .build();

      knownDevices.put(DeviceKey.fjl21, fjl21);

      // Audio configuration disabled, matching the other 768 by 1280 entries that do the same.
      DeviceInfo optimusIt = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureAudio(false)
          .setName("LG Optimus it L-05E")
          .build();

      knownDevices.put(DeviceKey.optimusIt, optimusIt);

      DeviceInfo crystal305sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS CRYSTAL 305SH")
          .build();

      knownDevices.put(DeviceKey.crystal305SH, crystal305sh);

      DeviceInfo xperiaZ1f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z1f")
          .build();

      knownDevices.put(DeviceKey.xperiaZ1f, xperiaZ1f);

      DeviceInfo sh06e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE ZETA SH-06E")
          .build();

      knownDevices.put(DeviceKey.sh06e, sh06e);

      DeviceInfo sh06f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PAD SH-06F")
          .build();

      knownDevices.put(DeviceKey.sh06f, sh06f);

      // Like the other sparse entries: dimensions, MIME type and name, with the encoder and color
      // format left to defaults.
      DeviceInfo noteEdge = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setMimeFormat("video/avc")
          .setName("Galaxy Note Edge")
          .build();

      knownDevices.put(DeviceKey.noteEdge, noteEdge);

      DeviceInfo droidMaxx = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Motorola Droid Maxx")
          .build();

      knownDevices.put(DeviceKey.droidMaxx, droidMaxx);

      // One more entry with setConfigureAudio(false) at 768 by 1280.
      DeviceInfo optimusGPro = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureAudio(false)
          .setName("LG Optimus G Pro")
          .build();

      knownDevices.put(DeviceKey.optimusGPro, optimusGPro);

      DeviceInfo xperiaZUltra = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia Z Ultra")
          .build();

      knownDevices.put(DeviceKey.xperiaZUltra, xperiaZUltra);

      DeviceInfo xperiaZL2 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia ZL2")
          .build();

      knownDevices.put(DeviceKey.xperiaZL2, xperiaZL2);

      // Sets only MIME type, color format and name, with no dimensions or encoder name.
      DeviceInfo huaweiH60 = new DeviceInfoBuilder()
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Huawei")
          .build();

      knownDevices.put(DeviceKey.huaweiH60, huaweiH60);

      // The only entry that calls setConfigureVideo(false), and it also turns audio configuration
      // off.
      DeviceInfo sc05d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setConfigureVideo(false)
          .setConfigureAudio(false)
          .setName("Galaxy Note")
          .build();

      knownDevices.put(DeviceKey.sc05d, sc05d);

      DeviceInfo n05e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("MEDIAS W N-05E")
          .build();

      knownDevices.put(DeviceKey.n05e, n05e);

      DeviceInfo f07e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Disney Mobile on docomo F-07E")
          .build();

      knownDevices.put(DeviceKey.f07e, f07e);

      DeviceInfo droidMini = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Motorola Droid Mini")
          .build();

      knownDevices.put(DeviceKey.droidMini, droidMini);

      DeviceInfo sbm206sh = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("AQUOS PHONE Xx 206SH")
          .build();

      knownDevices.put(DeviceKey.sbm206sh, sbm206sh);

      DeviceInfo xperiaGX = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia GX SO-04D")
          .build();

      knownDevices.put(DeviceKey.xperiaGX, xperiaGX);

      DeviceInfo butterfly = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("HTC Butterfly")
          .build();

      knownDevices.put(DeviceKey.butterfly, butterfly);

      DeviceInfo xperiaUL = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia UL")
          .build();

      knownDevices.put(DeviceKey.xperiaUL, xperiaUL);

      // Sparse entry with padding rule 4, the padding value used by most entries that set one.
      DeviceInfo nexus5 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setCodecPaddingRule(4)
          .setName("Nexus 5")
          .build();

      knownDevices.put(DeviceKey.nexus5, nexus5);

      // The only entry with padding rule 6.
      DeviceInfo nexus4 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setCodecPaddingRule(6)
          .setName("Nexus 4")
          .build();

      knownDevices.put(DeviceKey.nexus4, nexus4);

      // Padding rule 5, shared only with the entry that follows.
      DeviceInfo nexus7 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setCodecPaddingRule(5)
          .setName("Nexus 7")
          .build();

      knownDevices.put(DeviceKey.nexus7, nexus7);

      // Settings identical to the previous entry, including padding rule 5; only the key and name
      // differ.
      DeviceInfo nexus7HD = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(800, 1280))
          .setCodecPaddingRule(5)
          .setName("Nexus 7 HD")
          .build();

      knownDevices.put(DeviceKey.nexus7HD, nexus7HD);

      DeviceInfo sbm101f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS A SoftBank 101F")
          .build();

      knownDevices.put(DeviceKey.sbm101f, sbm101f);

      DeviceInfo so05d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia SX")
          .build();

      knownDevices.put(DeviceKey.so05d, so05d);

      DeviceInfo n07d = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Medias X N-07D")
          .build();

      knownDevices.put(DeviceKey.n07d, n07d);

      DeviceInfo f06e = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("ARROWS NX F-06E")
          .build();

      knownDevices.put(DeviceKey.f06e, f06e);

      DeviceInfo f06f = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Rakuraku Smartphone 3 F-06F")
          .build();

      knownDevices.put(DeviceKey.f06f, f06f);

      // Same settings as the earlier entry with this display name and encoder. The two are stored
      // under keys that differ in name, so resolveDevice picks between them.
      DeviceInfo samsungGalaxyS34pt3Plus = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.SEC.AVC.Encoder")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setCodecPaddingRule(4)
          .setUseHW2D(false)
          .setName("Galaxy S3")
          .build();

      knownDevices.put(DeviceKey.samsungGalaxyS34pt3Plus, samsungGalaxyS34pt3Plus);

      // Common pattern at 720 by 1280.
      DeviceInfo mi2 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(720, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xiaomi MI 2")
          .build();

      knownDevices.put(DeviceKey.mi2, mi2);

      DeviceInfo sol21 = new DeviceInfoBuilder()
          .setEncoderDimensions(new Dimensions(768, 1280))
          .setEncoderName("OMX.qcom.video.encoder.avc")
          .setMimeFormat("video/avc")
          .setColorFormat(21)
          .setName("Xperia VL")
          .build();

      // Last put. After this the map is complete, and any later call returns at the null check.
      knownDevices.put(DeviceKey.sol21, sol21);
    }
  }

  /**
   * This adds a device-wide deny entry through ListManager. findMatch later reports it
   * with white set to false.
   */
  public static void blacklistDevice(String device) {
    Logger.info("blacklisting device " + device);
    // Goes through the same shared ListManager as every other rule call, creating it if this is
    // the first rule.
    getListManager().addBlacklistedDevice(device);
  }

  /**
   * Deny rule for one device at one SDK level. It only records the rule; the decision is made when
   * isDeviceWhitelisted calls findMatch.
   */
  public static void blacklistDeviceVersion(String device, int sdkVersion) {
    Logger.info("blacklisting device " + device + " on version " + sdkVersion);
    getListManager().addBlacklistedDeviceForSdk(device, sdkVersion);
  }

  // Order: explicit override, cached config, built-in device table, generic fallback.
  public static DeviceProfile getProvider() {
    // Resolution runs only while nothing is cached. After that, the same object is returned until
    // setDeviceOverride resets the field.
    if (currentProvider == null) {
      if (deviceOverride != null) {
        // The override is wrapped the same way as cache and table results, so callers cannot tell
        // which source produced the profile.
        currentProvider = new OverrideConfig(deviceOverride);
      } else if (DeviceConfigCache.hasCachedConfig()) {
        // Called only after hasCachedConfig reports a config. A null builder here leaves
        // currentProvider null, so the table lookup below still runs.
        DeviceInfoBuilder deviceInfoBuilder = DeviceConfigCache.readCachedConfig();
        if (deviceInfoBuilder != null) {
          // build is called on each resolution; the builder itself is not kept.
          currentProvider = new OverrideConfig(deviceInfoBuilder.build());
        }
      }

      // This is a separate check rather than an else, so a cache that exists but yields no builder
      // still falls through to the table.
      if (currentProvider == null) {
        // Makes sure the table exists before get. It is a no-op after the first fill.
        loadKnownDevices();

        // resolveDevice receives the SDK level along with the device and board names of the
        // running build, so the key it returns can depend on the platform version and not only on
        // the hardware names.
        DeviceKey deviceKey = DeviceLookup.resolveDevice(Build.DEVICE, Build.BOARD, Build.VERSION.SDK_INT);

        // A null key means the build was not recognized. A key with no table entry ends the same
        // way, leaving currentProvider null.
        if (deviceKey != null) {
          DeviceInfo deviceInfo = knownDevices.get(deviceKey);
          if (deviceInfo != null) {
            currentProvider = new OverrideConfig(deviceInfo);
          }
        }
      }

      if (currentProvider == null) {
        // Guarantees getProvider never returns null. BaseConfig is the result isDeviceWhitelisted
        // treats as having no specific profile.
        currentProvider = new BaseConfig();
      }
    }

    return currentProvider;
  }

  /**
   * Lazily creates the single ListManager. Every rule method and isDeviceWhitelisted go through
   * here, so rules and lookups always reach the same instance.
   */
  private static ListManager getListManager() {
    if (listManager == null) {
      listManager = new ListManager();
    }

    return listManager;
  }
}
