package com.quavilix.radiosapp.util;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.converter.ConversionException;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;

/**
 * Reads XML responses with Simple Framework after removing a leading UTF-8 byte order mark.
 */
public class MySimpleXmlConverter extends SimpleXmlConverter {
    private Serializer serializer;

    /**
     * Create a converter using the default serializer. Uses
     * {@code new Persister()}
     */
    public MySimpleXmlConverter() {
        this.serializer = new Persister();
    }

    /**
     * Create a converter using a custom serializer.
     *
     * @param serializer
     *            Custom serializer
     */
    public MySimpleXmlConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    /** {@inheritDoc} */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = Charset.defaultCharset().name();
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        try {
            // With include set to false the UTF-8 BOM is skipped, so the parser starts at the XML
            // prolog.
            BOMInputStream bIn = new BOMInputStream(body.in(), false,
                new ByteOrderMark[] {ByteOrderMark.UTF_8});
            // Decodes with the charset named in the MIME type, else the platform default.
            InputStreamReader isr = new InputStreamReader(bIn, charset);
            // Only plain Class types are accepted. A generic type fails the cast, and like every
            // other error it surfaces as a ConversionException.
            return serializer.read((Class<?>) type, isr);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }
}
