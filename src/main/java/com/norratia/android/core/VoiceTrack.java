package com.norratia.android.core;

import java.io.File;

/**
 * One recording session: its folder, the segments recorded into it and the merged output.
 */
public class VoiceTrack
{
    private String id;
    private String sessionPath;

    /**
     * Number of recorded segments; set by the recorder.
     */
    public int segmentCount;

    public VoiceTrack(String id, String sessionPath)
    {
        this.id = id;
        this.sessionPath = sessionPath;
    }

    public String getSegmentPath(int i)
    {
        // For session path /s and i = 3 this gives /s/3.mp4.
        return sessionPath + "/" + i + ".mp4";
    }

    public File getOutputFile()
    {
        return new File(getOutputPath());
    }

    public String getOutputPath()
    {
        // output.mp4 sits beside the numbered segments without clashing with any of them.
        return sessionPath + "/output.mp4";
    }
}
