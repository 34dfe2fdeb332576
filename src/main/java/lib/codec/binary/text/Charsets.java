package lib.codec.binary.text;

import java.nio.charset.Charset;

public final class Charsets
{
    public static final Charset DEFAULT = Charset.forName("UTF-8");

    private Charsets()
    {
    }
}
