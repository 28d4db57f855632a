/*
 * Stream helpers: closing without errors, reading a whole stream into a string, Java-serializing
 * an object to bytes, and writing a string as UTF-8 to a file, an app-private file or any stream.
 * The write methods close their target stream; the read method leaves its input open.
 */
package com.welvatro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public class IOUtils {

    /**
     * Ignores null and swallows any Throwable from close, errors included. The ObjectInput and
     * ObjectOutput overloads exist because those interfaces extend AutoCloseable, not Closeable.
     */
    public static void closeSilently(Closeable targetStream)
    {
        if (null == targetStream) return;
        try {
            targetStream.close();
        } catch (Throwable exc) {
        }
    }

    public static void closeSilently(ObjectInput targetStream)
    {
        if (null == targetStream) return;
        try {
            targetStream.close();
        } catch (Throwable exc) {
        }
    }


    public static void closeSilently(ObjectOutput targetStream)
    {
        if (null == targetStream) return;
        try {
            targetStream.close();
        } catch (Throwable exc) {
        }
    }

    public static String readStreamToString(InputStream is) throws IOException
    {
        return readStreamToString(is,"UTF-8");
    }

    /**
     * Copies 4096-byte chunks until read returns -1 and decodes only once at the end, so a
     * multi-byte character split across chunks still decodes correctly. The input stream is not
     * closed.
     */
    public static String readStreamToString(InputStream inputStream, String charSet) throws IOException
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte [4096];
        int length;

        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }

        return result.toString(charSet);
    }

    /**
     * Returns null if serialization fails, for example on a non-serializable field, since
     * NotSerializableException is an IOException. The flush pushes buffered block data into os
     * before toByteArray reads it.
     */
    @Nullable
    public static byte[] serializeToByteArray(Serializable object)
    {
        byte[] rebuilderBytes = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutput oos = null;
        try
        {
            oos = new ObjectOutputStream(os);
            oos.writeObject(object);
            oos.flush();
            rebuilderBytes = os.toByteArray();
        }
        catch(IOException exc)
        {
        }
        finally
        {
            IOUtils.closeSilently(oos);
        }
        return rebuilderBytes;
    }

    public static void writeToFile(File targetFile, String data) throws IOException
    {
        // Opening the file truncates it; writeToStream closes the stream.
        writeToStream(new FileOutputStream(targetFile), data);
    }

    public static void writeToFile(Context context, String fileName, String data) throws IOException
    {
        // MODE_PRIVATE replaces any existing file of that name in the app's internal storage.
        writeToStream(context.openFileOutput(fileName, Context.MODE_PRIVATE), data);
    }

    public static void writeToStream(OutputStream targetStream, String data) throws IOException
    {
        OutputStreamWriter writer = new OutputStreamWriter(targetStream, "UTF-8");
        try {
            writer.write(data);
        } finally {
            // Closing the writer also closes targetStream, and the finally block does this even
            // when the write fails.
            writer.close();
        }
    }
}
