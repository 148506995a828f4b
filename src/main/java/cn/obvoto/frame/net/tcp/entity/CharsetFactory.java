package cn.obvoto.frame.net.tcp.entity;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;

import java.nio.charset.Charset;

/**
 * The socket codec: UTF-8 text, one JSON object a line. Written lines end with "\n"; read lines
 * may end with "\n" or "\r\n". Lines of any length are allowed (MINA's default limit is 1 KB).
 */
public class CharsetFactory implements ProtocolCodecFactory {

    private final TextLineCodecFactory mCodecFactory;

    public CharsetFactory() {
        mCodecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"), LineDelimiter.UNIX,
                LineDelimiter.AUTO);
        mCodecFactory.setEncoderMaxLineLength(Integer.MAX_VALUE);
        mCodecFactory.setDecoderMaxLineLength(Integer.MAX_VALUE);
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return mCodecFactory.getEncoder(session);
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return mCodecFactory.getDecoder(session);
    }
}
