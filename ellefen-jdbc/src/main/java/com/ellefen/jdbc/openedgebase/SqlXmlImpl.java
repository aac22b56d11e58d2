package com.ellefen.jdbc.openedgebase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The driver's java.sql.SQLXML: an XML value held as text. One made from a value (a column read
 * as XML) can be read; an empty one (Connection.createSQLXML) is written once and then read by
 * the driver through getReader. Sources and results are stream ones (StreamSource,
 * StreamResult); other kinds are refused with error 6137. After free every call fails with
 * error 6009.
 */
public class SqlXmlImpl implements SQLXML {
    private static String footprint = "$Revision: #1 $";

    private final ErrorFactory errors;
    /**
     * Null until set. setString(null) stores an empty string, so the value still counts as
     * written.
     */
    private String text;
    private boolean freed;
    // what was handed out for writing, read back into text when the value is next read
    private CharArrayWriter pendingChars;
    private ByteArrayOutputStream pendingBytes;

    /** An empty value, to be written by the application. */
    public SqlXmlImpl(ErrorFactory errors) {
        this.errors = errors;
    }

    /** A value holding the given XML text. */
    public SqlXmlImpl(String text, ErrorFactory errors) {
        this.errors = errors;
        this.text = text;
    }

    /**
     * Nothing reopens a freed value. Every read and write passes through here.
     */
    private void checkOpen() throws SQLException {
        if (freed)
            throw errors.createError(6009);
    }

    private void checkWritable() throws SQLException {
        checkOpen();
        // An earlier setString, or a stream or writer already handed out, makes the value
        // read-only. Each value is written at most once, and one built from text is never
        // writable.
        if (text != null || pendingChars != null || pendingBytes != null)
            throw errors.createError(6069, new String[] { "SQLXML.set" });
    }

    /** The XML text, taking over what was written through a stream or writer. */
    private String text() throws SQLException {
        checkOpen();
        // At most one pending buffer exists, since checkWritable refuses a second set. Whatever it
        // holds at this first read becomes the text and the buffer is dropped, so writing must
        // finish before the value is read.
        if (pendingChars != null) {
            text = pendingChars.toString();
            pendingChars = null;
        } else if (pendingBytes != null) {
            text = new String(pendingBytes.toByteArray(), StandardCharsets.UTF_8);
            pendingBytes = null;
        }
        // An unwritten value reads as empty text, never as null.
        return (text == null) ? "" : text;
    }

    /** A reader over the XML text (how the driver sends the value). */
    public Reader getReader() throws SQLException {
        return new StringReader(text());
    }

    /**
     * There is no checkOpen here, so free may be called any number of times.
     */
    public void free() throws SQLException {
        freed = true;
        text = null;
        pendingChars = null;
        pendingBytes = null;
    }

    /** The XML as UTF-8 bytes. */
    public InputStream getBinaryStream() throws SQLException {
        // Encoded as UTF-8, the same charset setBinaryStream bytes are decoded with, so
        // well-formed UTF-8 written there reads back unchanged.
        return new ByteArrayInputStream(text().getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes written here are taken as UTF-8 XML. */
    public OutputStream setBinaryStream() throws SQLException {
        checkWritable();
        pendingBytes = new ByteArrayOutputStream();
        return pendingBytes;
    }

    public Reader getCharacterStream() throws SQLException {
        return getReader();
    }

    public Writer setCharacterStream() throws SQLException {
        checkWritable();
        pendingChars = new CharArrayWriter();
        return pendingChars;
    }

    public String getString() throws SQLException {
        return text();
    }

    public void setString(String value) throws SQLException {
        checkWritable();
        text = (value == null) ? "" : value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        // A null class is answered with a StreamSource as well.
        if (sourceClass == null || sourceClass == StreamSource.class)
            return (T) new StreamSource(getReader());
        throw errors.createError(6137, new String[] { "SQLXML.getSource(" + sourceClass.getName() + ")" });
    }

    @SuppressWarnings("unchecked")
    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        if (resultClass == null || resultClass == StreamResult.class)
            return (T) new StreamResult(setCharacterStream());
        throw errors.createError(6137, new String[] { "SQLXML.setResult(" + resultClass.getName() + ")" });
    }
}
