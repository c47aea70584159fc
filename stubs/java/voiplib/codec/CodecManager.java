// Stand-in for the voip library's codec manager: the codecs a call may use, by media format, filled by the subclass when created.
package voiplib.codec;

import com.quatavex.android.codec.MediaFormat;
import com.quatavex.android.codec.a_2;
import com.quatavex.softphone.AudioException;

import java.util.EnumMap;
import java.util.Map;

public abstract class CodecManager {

    protected Map<MediaFormat, a_2> codecs = new EnumMap<MediaFormat, a_2>(MediaFormat.class);
    protected a_2 defaultCodec;

    public CodecManager() {
        fillCodecMap();
    }

    protected abstract void fillCodecMap();

    public void release() throws AudioException {
        if (codecs == null) {
            throw new AudioException("codecs already released");
        }
        codecs.clear();
        codecs = null;
        defaultCodec = null;
    }
}
