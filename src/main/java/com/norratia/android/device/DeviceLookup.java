/*
 * Resolves a device model string to a DeviceKey by exact lookup in two static tables built when
 * the class initializes. resolveDevice reads the direct table first and uses its entry as the
 * answer. Only when that lookup misses does it use the group table, picking a variant key from the
 * board string and the SDK level. A model found in neither table yields null, so callers must
 * handle an unknown device. The method keeps no per-call state, so its result depends only on its
 * three arguments.
 */
package com.norratia.android.device;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a build model string to a DeviceKey. Some models map straight to one key, and others map to
 * a DeviceGroup that resolveDevice narrows down using the board and the SDK level. Both maps
 * are filled once in the static initializer and never written afterwards, so lookups need no
 * locking as long as nothing else mutates them.
 */
public final class DeviceLookup {

    /**
     * Keys are lowercase model strings, and several keys may share one DeviceKey. HashMap.get
     * matches exactly and is case-sensitive, so "Hammerhead" would miss the "hammerhead" entry.
     * Unless the caller lowercases the model first, such a string resolves to null.
     */
    private static final Map<String, DeviceKey> devicesByModel;
    /**
     * Model strings whose DeviceKey depends on the board and the SDK level as well as the
     * model. A model may appear here and also in devicesByModel, in which case the direct entry in
     * devicesByModel wins.
     */
    private static final Map<String, DeviceGroup> groupsByModel;

    /**
     * Used only as switch labels in resolveDevice. Each constant stands for a set of model strings
     * whose DeviceKey is chosen from two or three candidates by the board or the SDK level. A
     * constant added here without a matching case would leave deviceKey null for its models,
     * because the switch has no default branch.
     */
    enum DeviceGroup {
        samsungGalaxyS3,
        samsungGalaxyS4,
        samsungGalaxyS5,
    }

    static {
        // Both maps are built inside this one static block, so they are full before resolveDevice
        // can run. The order of the two blocks does not affect results, because resolveDevice
        // decides precedence itself and does not rely on insertion order.
        groupsByModel = new HashMap<String, DeviceGroup>();

        // Each model in this block ends as samsungGalaxyS3Msm, samsungGalaxyS34pt2Minus or
        // samsungGalaxyS34pt3Plus. resolveDevice chooses among them with the board test first and
        // the SDK test second.
        groupsByModel.put("c1att", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("c1ktt", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("c1lgt", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("c1skt", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2att", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2can", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2cri", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2dcm", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2ltemetropcs", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2ltetmo", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2mtr", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2spi", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2spr", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2tfnspr", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2tfnvzw", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2tmo", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2usc", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2vmu", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2vzw", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("d2xar", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0apt", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0chn", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0cmcc", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0ctc", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0ctcduos", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m0skt", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m3", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("m3dcm", DeviceGroup.samsungGalaxyS3);
        groupsByModel.put("sc-03e", DeviceGroup.samsungGalaxyS3);

        // Each model in this block ends as samsungGalaxyS4Msm or samsungGalaxyS4, chosen only by
        // the board prefix; the SDK level plays no part for this group. Putting a key that is
        // already present replaces its value, so repeating a key with the same group leaves the
        // map as it was.
        groupsByModel.put("ja3g", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ja3gduosctc", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ja3g", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ja3gduosctc", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jaltektt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jaltelgt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jalteskt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jflte", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jflteaio", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jflteatt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltecan", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltecri", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltecsp", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltelra", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jflterefreshspr", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltespr", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltetfntmo", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltetmo", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jflteusc", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfltevzw", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jftdd", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfvelte", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jfwifi", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ks01lte", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ks01ltektt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ks01ltelgt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ks01lteskt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("sc-04e", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jactivelte", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jactivelteatt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jactivelteskt", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("ja3gchnduos", DeviceGroup.samsungGalaxyS4);
        groupsByModel.put("jgedlte", DeviceGroup.samsungGalaxyS4);

        // Each model here ends as samsungGalaxyS5Msm or samsungGalaxyS5, again by board prefix
        // alone. A model string holds only one group, so a second put for the same string would
        // overwrite the first without any error. Moving a model between groups therefore means
        // editing its existing line.
        groupsByModel.put("k3g", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klte", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klteacg", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klteatt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltecan", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltektt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltelgt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltelra", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltemetropcs", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klteskt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltespr", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltetmo", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klteusc", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltevzw", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kwifi", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("lentisltektt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("lentisltelgt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("lentislteskt", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("sc-04f", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("scl23", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("klteattactive", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kltecanactive", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("sc-02g", DeviceGroup.samsungGalaxyS5);
        groupsByModel.put("kgedlte", DeviceGroup.samsungGalaxyS5);

        // Entries here are final answers. resolveDevice returns them without looking at board or
        // the SDK level.
        devicesByModel = new HashMap<String, DeviceKey>();

        // Many model strings fold onto one key: these eleven melius variants all give
        // samsungGalaxyMega6pt3. A new variant needs only one more put with the same value.
        devicesByModel.put("melius3g", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("melius3gduosctc", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliuslte", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliuslteatt", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliusltecan", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliusltektt", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliusltelgt", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliusltemetropcs", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliuslteskt", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliusltespr", DeviceKey.samsungGalaxyMega6pt3);
        devicesByModel.put("meliuslteusc", DeviceKey.samsungGalaxyMega6pt3);
        // Keys and values are not derived from each other: "mako" gives nexus4, while "grouper"
        // and "tilapia" both give nexus7. This table is the only place that records which model
        // string selects which key.
        devicesByModel.put("mako", DeviceKey.nexus4);
        devicesByModel.put("hammerhead", DeviceKey.nexus5);
        devicesByModel.put("grouper", DeviceKey.nexus7);
        devicesByModel.put("tilapia", DeviceKey.nexus7);
        devicesByModel.put("flo", DeviceKey.nexus7HD);
        devicesByModel.put("deb", DeviceKey.nexus7HD);
        devicesByModel.put("manta", DeviceKey.nexus10);
        devicesByModel.put("m7", DeviceKey.htcOneM7);
        devicesByModel.put("m7cdtu", DeviceKey.htcOneM7);
        devicesByModel.put("m7cdug", DeviceKey.htcOneM7);
        devicesByModel.put("m7cdwg", DeviceKey.htcOneM7);
        devicesByModel.put("m7wls", DeviceKey.htcOneM7);
        devicesByModel.put("m7wlv", DeviceKey.htcOneM7);
        devicesByModel.put("t6ul", DeviceKey.htcOneMax);
        devicesByModel.put("t6wl", DeviceKey.htcOneMax);
        devicesByModel.put("t6whl", DeviceKey.htcOneMax);
        devicesByModel.put("htc_m8", DeviceKey.htcOneM8);
        devicesByModel.put("htc_m8dug", DeviceKey.htcOneM8);
        devicesByModel.put("htc_m8dwg", DeviceKey.htcOneM8);
        devicesByModel.put("htc_m8whl", DeviceKey.htcOneM8);
        devicesByModel.put("htc_m8wl", DeviceKey.htcOneM8);
        devicesByModel.put("evitareul", DeviceKey.htcOneXPlus);
        devicesByModel.put("enrc2b", DeviceKey.htcOneXPlus);
        devicesByModel.put("m7wlj", DeviceKey.htl22);
        devicesByModel.put("htc_b2wlj", DeviceKey.htl23);
        devicesByModel.put("dlxj", DeviceKey.htl21);
        devicesByModel.put("dlxu", DeviceKey.butterfly);
        devicesByModel.put("dlxub1", DeviceKey.butterfly);
        devicesByModel.put("dlx", DeviceKey.droidDna);
        devicesByModel.put("imnj", DeviceKey.infobarA02);
        devicesByModel.put("g2", DeviceKey.lgl22);
        devicesByModel.put("g3", DeviceKey.lgl24);
        devicesByModel.put("zee", DeviceKey.lgl23);
        devicesByModel.put("geeb", DeviceKey.optimusG);
        devicesByModel.put("geehdc", DeviceKey.optimusG);
        devicesByModel.put("geehrc", DeviceKey.optimusG);
        devicesByModel.put("geehrc4g", DeviceKey.optimusG);
        devicesByModel.put("geefhd", DeviceKey.optimusGPro);
        devicesByModel.put("geefhd4g", DeviceKey.optimusGPro);
        devicesByModel.put("geevl04e", DeviceKey.optimusGPro);
        devicesByModel.put("gvarfhd", DeviceKey.optimusGPro);
        devicesByModel.put("l05e", DeviceKey.optimusIt);
        devicesByModel.put("shl21", DeviceKey.shl21);
        devicesByModel.put("shl22", DeviceKey.shl22);
        devicesByModel.put("shl23", DeviceKey.shl23);
        devicesByModel.put("shl24", DeviceKey.shl24);
        devicesByModel.put("shl25", DeviceKey.shl25);
        devicesByModel.put("sh-02f", DeviceKey.sh02f);
        devicesByModel.put("sh04e", DeviceKey.sh04e);
        devicesByModel.put("sh-07e", DeviceKey.sh07e);
        devicesByModel.put("sh-06f", DeviceKey.sh06f);
        devicesByModel.put("sht22", DeviceKey.sht22);
        // Here the DeviceKey names differ from the model strings, so "sg304sh" gives xx304sh and
        // "sbm303sh" gives xx303sh. Searching the enum for a model string will not find its entry;
        // search these string literals instead.
        devicesByModel.put("sg304sh", DeviceKey.xx304sh);
        devicesByModel.put("sbm303sh", DeviceKey.xx303sh);
        devicesByModel.put("sbm302sh", DeviceKey.xx302sh);
        devicesByModel.put("sbm203sh", DeviceKey.xx203sh);
        devicesByModel.put("sg305sh", DeviceKey.crystal305SH);
        devicesByModel.put("sh-04f", DeviceKey.sh04f);
        devicesByModel.put("sh-01f", DeviceKey.sh01f);
        devicesByModel.put("sh-01fdq", DeviceKey.sh01f);
        devicesByModel.put("sh-06e", DeviceKey.sh06e);
        devicesByModel.put("sh-05f", DeviceKey.sh05f);
        // Only the string literal is the key; the spacing before the comma has no effect on the
        // lookup.
        devicesByModel.put("f07e" ,DeviceKey.f07e);
        devicesByModel.put("f03f" ,DeviceKey.f03f);
        devicesByModel.put("f01f" ,DeviceKey.f01f);
        devicesByModel.put("f05f" ,DeviceKey.f05f);
        devicesByModel.put("f06e" ,DeviceKey.f06e);
        devicesByModel.put("f06f" ,DeviceKey.f06f);
        devicesByModel.put("f02e" ,DeviceKey.f02e);
        devicesByModel.put("sbm202f", DeviceKey.a202f);
        devicesByModel.put("sbm301f", DeviceKey.a301f);
        devicesByModel.put("fjl22_jp_kdi", DeviceKey.zfjl22);
        devicesByModel.put("dm015k", DeviceKey.dm015k);
        devicesByModel.put("kyl22", DeviceKey.kyl22);
        // "202k" maps to dignoR, a key whose name shares nothing with the model string. The same
        // holds further down, where "l_dcm" gives l05d and "l1_dcm" gives l02e.
        devicesByModel.put("202k", DeviceKey.dignoR);
        devicesByModel.put("kyy24", DeviceKey.kyy24);
        devicesByModel.put("kyy23", DeviceKey.kyy23);
        devicesByModel.put("kyy22", DeviceKey.kyy22);
        devicesByModel.put("kyy21", DeviceKey.kyy21);
        devicesByModel.put("n-06e", DeviceKey.mediasXn06e);
        devicesByModel.put("n-04e", DeviceKey.mediasXn04e);
        devicesByModel.put("p-03e", DeviceKey.elugaP);
        devicesByModel.put("p-02e", DeviceKey.elugaX);
        devicesByModel.put("so-04e", DeviceKey.xperiaA);
        devicesByModel.put("so-01e", DeviceKey.xperiaAX);
        devicesByModel.put("so-04f", DeviceKey.xperiaA2);
        devicesByModel.put("c6602", DeviceKey.xperiaZ);
        devicesByModel.put("c6603", DeviceKey.xperiaZ);
        devicesByModel.put("c6606", DeviceKey.xperiaZ);
        devicesByModel.put("c6616", DeviceKey.xperiaZ);
        // Model strings of different shapes can share a key: "c6602", "so-02e" and "l36h" all give
        // xperiaZ. Removing one of these lines affects only that model string and not the others.
        devicesByModel.put("l36h", DeviceKey.xperiaZ);
        devicesByModel.put("so-02e", DeviceKey.xperiaZ);
        devicesByModel.put("c6902", DeviceKey.xperiaZ1);
        devicesByModel.put("c6903", DeviceKey.xperiaZ1);
        devicesByModel.put("c6906", DeviceKey.xperiaZ1);
        devicesByModel.put("c6943", DeviceKey.xperiaZ1);
        devicesByModel.put("l39h", DeviceKey.xperiaZ1);
        devicesByModel.put("l39t", DeviceKey.xperiaZ1);
        devicesByModel.put("l39u", DeviceKey.xperiaZ1);
        devicesByModel.put("so-01f", DeviceKey.xperiaZ1);
        devicesByModel.put("sol23", DeviceKey.xperiaZ1);
        devicesByModel.put("so-03f", DeviceKey.xperiaZ2);
        devicesByModel.put("d6502", DeviceKey.xperiaZ2);
        devicesByModel.put("d6503", DeviceKey.xperiaZ2);
        devicesByModel.put("d6543", DeviceKey.xperiaZ2);
        devicesByModel.put("so-01g", DeviceKey.xperiaZ3);
        devicesByModel.put("sol26", DeviceKey.xperiaZ3);
        devicesByModel.put("d6653", DeviceKey.xperiaZ3);
        devicesByModel.put("d6643", DeviceKey.xperiaZ3);
        devicesByModel.put("d6616", DeviceKey.xperiaZ3);
        devicesByModel.put("d6603", DeviceKey.xperiaZ3);
        devicesByModel.put("sgp511", DeviceKey.xperiaZ2tab);
        devicesByModel.put("sgp512", DeviceKey.xperiaZ2tab);
        devicesByModel.put("sgp521", DeviceKey.xperiaZ2tab);
        devicesByModel.put("sgp551", DeviceKey.xperiaZ2tab);
        devicesByModel.put("so-05f", DeviceKey.xperiaZ2tab);
        devicesByModel.put("sot21", DeviceKey.xperiaZ2tab);
        devicesByModel.put("so-02f", DeviceKey.xperiaZ1f);
        devicesByModel.put("c6802" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("c6806" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("c6833" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("c6843" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("sgp412" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("sol24" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("xl39h" ,DeviceKey.xperiaZUltra);
        devicesByModel.put("sol22" ,DeviceKey.xperiaUL);
        devicesByModel.put("c5302", DeviceKey.xperiaSP);
        devicesByModel.put("c5303", DeviceKey.xperiaSP);
        devicesByModel.put("c5306", DeviceKey.xperiaSP);
        devicesByModel.put("m35h" ,DeviceKey.xperiaSP);
        devicesByModel.put("m35t" ,DeviceKey.xperiaSP);
        devicesByModel.put("m35c" ,DeviceKey.xperiaSP);
        devicesByModel.put("lt25i", DeviceKey.xperiaV);
        devicesByModel.put("lt25c", DeviceKey.xperiaV);
        devicesByModel.put("c6502" ,DeviceKey.xperiaZL);
        devicesByModel.put("c6503" ,DeviceKey.xperiaZL);
        devicesByModel.put("c6506" ,DeviceKey.xperiaZL);
        devicesByModel.put("sol25" ,DeviceKey.xperiaZL2);
        devicesByModel.put("ghost", DeviceKey.motoX);
        devicesByModel.put("falcon_cdma", DeviceKey.motoG);
        devicesByModel.put("falcon_umts", DeviceKey.motoG);
        devicesByModel.put("falcon_umtsds", DeviceKey.motoG);
        devicesByModel.put("obakem", DeviceKey.droidMini);
        // Hyphens and underscores are part of the key. The lookup hits only if "obake-maxx"
        // arrives with its hyphen and "falcon_cdma" with its underscore.
        devicesByModel.put("obake-maxx", DeviceKey.droidMaxx);
        devicesByModel.put("maruko", DeviceKey.vegaPtl21);
        devicesByModel.put("aries", DeviceKey.mi2);
        devicesByModel.put("find5", DeviceKey.find5);
        devicesByModel.put("zte-n5", DeviceKey.zteN5);
        devicesByModel.put("hw7d501l", DeviceKey.huaweiMediaPadX);
        devicesByModel.put("hw-03e", DeviceKey.ascendD2);
        devicesByModel.put("dtab01", DeviceKey.huaweiDtab);
        devicesByModel.put("hwh60", DeviceKey.huaweiH60);
        // The note2, note3 and noteEdge entries sit in this direct table rather than in
        // groupsByModel, so their key never depends on the board or the SDK level.
        devicesByModel.put("sc-02e", DeviceKey.note2);
        devicesByModel.put("t03g", DeviceKey.note2);
        devicesByModel.put("t03gchn", DeviceKey.note2);
        devicesByModel.put("t03gchnduos", DeviceKey.note2);
        devicesByModel.put("t03gcmcc", DeviceKey.note2);
        devicesByModel.put("t03gctc", DeviceKey.note2);
        devicesByModel.put("t03gcuduos", DeviceKey.note2);
        devicesByModel.put("t0lte", DeviceKey.note2);
        devicesByModel.put("t0lteatt", DeviceKey.note2);
        devicesByModel.put("t0ltecan", DeviceKey.note2);
        devicesByModel.put("t0ltecmcc", DeviceKey.note2);
        devicesByModel.put("t0ltedcm", DeviceKey.note2);
        devicesByModel.put("t0ltektt", DeviceKey.note2);
        devicesByModel.put("t0ltelgt", DeviceKey.note2);
        devicesByModel.put("t0lteskt", DeviceKey.note2);
        devicesByModel.put("t0ltespr", DeviceKey.note2);
        devicesByModel.put("t0ltetmo", DeviceKey.note2);
        devicesByModel.put("t0lteusc", DeviceKey.note2);
        devicesByModel.put("t0ltevzw", DeviceKey.note2);
        devicesByModel.put("ha3g", DeviceKey.note3);
        devicesByModel.put("hlte", DeviceKey.note3);
        devicesByModel.put("hlteatt", DeviceKey.note3);
        devicesByModel.put("hltecan", DeviceKey.note3);
        devicesByModel.put("hltektt", DeviceKey.note3);
        devicesByModel.put("hltelgt", DeviceKey.note3);
        devicesByModel.put("hlteskt", DeviceKey.note3);
        devicesByModel.put("hltespr", DeviceKey.note3);
        devicesByModel.put("hltetmo", DeviceKey.note3);
        devicesByModel.put("hlteusc", DeviceKey.note3);
        devicesByModel.put("hltevzw", DeviceKey.note3);
        devicesByModel.put("sc-02f", DeviceKey.note3);
        devicesByModel.put("sc-01f", DeviceKey.note3);
        devicesByModel.put("scl22", DeviceKey.note3);
        devicesByModel.put("sc-01g", DeviceKey.noteEdge);
        devicesByModel.put("scl24", DeviceKey.noteEdge);
        devicesByModel.put("tbeltektt", DeviceKey.noteEdge);
        devicesByModel.put("tbelteskt", DeviceKey.noteEdge);
        devicesByModel.put("tblte", DeviceKey.noteEdge);
        devicesByModel.put("tblteatt", DeviceKey.noteEdge);
        devicesByModel.put("tbltechn", DeviceKey.noteEdge);
        devicesByModel.put("tbltespr", DeviceKey.noteEdge);
        devicesByModel.put("tbltetmo", DeviceKey.noteEdge);
        devicesByModel.put("sh10d", DeviceKey.sh10d);
        devicesByModel.put("so-04d", DeviceKey.xperiaGX);
        devicesByModel.put("sbm205sh", DeviceKey.sbm205sh);
        // Six strings share the so03e key: "so-03e" and the five sgp3xx entries below it.
        devicesByModel.put("so-03e", DeviceKey.so03e);
        devicesByModel.put("sgp311", DeviceKey.so03e);
        devicesByModel.put("sgp312", DeviceKey.so03e);
        devicesByModel.put("sgp321", DeviceKey.so03e);
        devicesByModel.put("sgp341", DeviceKey.so03e);
        devicesByModel.put("sgp351", DeviceKey.so03e);
        devicesByModel.put("sbm101f", DeviceKey.sbm101f);
        devicesByModel.put("sbm206sh", DeviceKey.sbm206sh);
        devicesByModel.put("sbm200sh", DeviceKey.sbm200sh);
        devicesByModel.put("dm016sh", DeviceKey.dm016sh);
        devicesByModel.put("sh01e", DeviceKey.sh01e);
        devicesByModel.put("sbm201f", DeviceKey.sbm201f);
        devicesByModel.put("so-05d", DeviceKey.so05d);
        devicesByModel.put("sol21", DeviceKey.sol21);
        devicesByModel.put("n-05e", DeviceKey.n05e);
        devicesByModel.put("sh02e", DeviceKey.sh02e);
        devicesByModel.put("n-03e", DeviceKey.n03e);
        devicesByModel.put("sc-05d", DeviceKey.sc05d);
        devicesByModel.put("f05e", DeviceKey.f05e);
        devicesByModel.put("sh-08e", DeviceKey.sh08e);
        devicesByModel.put("f02f", DeviceKey.f02f);
        devicesByModel.put("fjt21_jp_kdi", DeviceKey.fjt21_jp_kdi);
        devicesByModel.put("f10d", DeviceKey.f10d);
        devicesByModel.put("l_dcm", DeviceKey.l05d);
        devicesByModel.put("f04e", DeviceKey.f04e);
        devicesByModel.put("wx10k", DeviceKey.wx10k);
        devicesByModel.put("wx04sh", DeviceKey.wx04sh);
        devicesByModel.put("sh09d", DeviceKey.sh09d);
        devicesByModel.put("t02d", DeviceKey.t02d);
        devicesByModel.put("scl21", DeviceKey.scl21);
        devicesByModel.put("n-07d", DeviceKey.n07d);
        devicesByModel.put("fjl21", DeviceKey.fjl21);
        // After this entry the block ends, and neither map is written again by this class. That is
        // what lets resolveDevice read the maps without locking.
        devicesByModel.put("l1_dcm", DeviceKey.l02e);
    }

    /**
     * A null model returns null, because HashMap accepts a null key and no null key was put. The
     * board is read only on the group path, and there a null board throws NullPointerException.
     * sdkVersion is compared only in the S3 case.
     */
    public static DeviceKey resolveDevice(String model, String board, int sdkVersion) {
        // The direct lookup runs first and its result wins. The group entry is used only while
        // deviceKey is still null.
        DeviceKey deviceKey = devicesByModel.get(model);
        // The group is fetched every time but used only when the direct lookup missed. For a model
        // in neither map both values are null, and the method returns null.
        DeviceGroup deviceGroup = groupsByModel.get(model);
        // Samsung Galaxy models without a direct entry are narrowed down by board and the SDK level
        if (deviceKey == null && deviceGroup != null) {
            // Every DeviceGroup constant has a case here, and each branch of each case assigns
            // deviceKey. A model found only in groupsByModel therefore always leaves with a
            // non-null key, provided the board is non-null.
            switch (deviceGroup) {
                case samsungGalaxyS3 :
                    // Only an exact match on this board selects the Msm key. A board that merely
                    // starts with "msm" falls through to the SDK check.
                    if (board.equals("msm8960")) {
                        // For example, board "msm8960" gives samsungGalaxyS3Msm whatever
                        // sdkVersion is, because the board test runs before the SDK test.
                        deviceKey = DeviceKey.samsungGalaxyS3Msm;
                    } else if (sdkVersion == Build.VERSION_CODES.JELLY_BEAN || sdkVersion == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // JELLY_BEAN is 16 and JELLY_BEAN_MR1 is 17, so only those two levels
                        // reach this key. For example, any board other than "msm8960" with
                        // sdkVersion 17 lands here.
                        deviceKey = DeviceKey.samsungGalaxyS34pt2Minus;
                    } else {
                        // Every other SDK level lands here. For example, a board other than
                        // "msm8960" with sdkVersion 18 (JELLY_BEAN_MR2) gives
                        // samsungGalaxyS34pt3Plus.
                        deviceKey = DeviceKey.samsungGalaxyS34pt3Plus;
                    }
                    break;

                case samsungGalaxyS4 :
                    // The test is a prefix match and is case-sensitive. "msm8974" or "apq8064"
                    // selects samsungGalaxyS4Msm, while "MSM8974", or any board not starting with
                    // these lowercase prefixes, selects samsungGalaxyS4.
                    if (board.startsWith("msm") || board.startsWith("apq")) {
                        deviceKey = DeviceKey.samsungGalaxyS4Msm;
                    } else {
                        deviceKey = DeviceKey.samsungGalaxyS4;
                    }
                    break;

                case samsungGalaxyS5 :
                    // Same prefix rule as the S4 case, giving samsungGalaxyS5Msm or
                    // samsungGalaxyS5. The two cases stay separate because they assign different
                    // keys.
                    if (board.startsWith("msm") || board.startsWith("apq")) {
                        deviceKey = DeviceKey.samsungGalaxyS5Msm;
                    } else {
                        deviceKey = DeviceKey.samsungGalaxyS5;
                    }
                    break;
            }
        }
        // A null result means the model is in neither map. A non-null result came either straight
        // from devicesByModel or from one of the three group cases.
        return deviceKey;
    }
}
