/*
 * Fills the CodecManager codecs map with three entries keyed by SPEEX, ULAW and GSM, and sets
 * defaultCodec to the SPEEX entry.
 */
package app.voip;

import com.quatavex.android.codec.MediaFormat;
import com.quatavex.android.codec.speex.NativeSpeexCodec;

import voiplib.VoipLogger;
import voiplib.codec.CodecManager;

public class CodecMap extends CodecManager
{
	@Override
	protected void fillCodecMap()
	{
		final com.quatavex.android.codec.e.a_2 u = new com.quatavex.android.codec.e.a_2();
		final com.quatavex.android.codec.d.c_2 g = new com.quatavex.android.codec.d.c_2();
		com.quatavex.android.codec.a_2 s;

		// By default, if the native speex codec is available, it will be this instance.
		try
		{
			s = new NativeSpeexCodec();
			VoipLogger.getInstance().log(this.getClass().getSimpleName() + "fillCodecMap: got native speex codec");
		}
		catch (Throwable e)
		{
			s = new com.quatavex.android.codec.speex.a_2();
			VoipLogger.getInstance().log(CodecMap.class.getSimpleName() + "fillCodecMap: using java speex codec");
		}

		codecs.put(MediaFormat.SPEEX, s);
		codecs.put(MediaFormat.ULAW, u);
		codecs.put(MediaFormat.GSM, g);
		// defaultCodec is the very instance stored under SPEEX, whichever branch produced it.
		defaultCodec = s;
	}
}
