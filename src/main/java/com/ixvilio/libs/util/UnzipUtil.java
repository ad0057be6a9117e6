/*
 * Decompresses in-memory data: unZip reads the entries of a ZIP archive into bytes, and the unGZip
 * overloads inflate GZIP bytes or a stream into a String. Both unGZip overloads copy through the
 * one static sUnzipBuffer, so each holds the class lock while reading. Each method returns null on
 * null input and reports exceptions only by printing a stack trace.
 */
package com.ixvilio.libs.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    private static String TAG = UnzipUtil.class.getName();
    private static final int BUFFERSIZE = 10*1024;
    /**
     * Shared 10 KB copy buffer, overwritten by each unGZip call, so its contents mean nothing
     * outside one locked call.
     */
    private static final byte[] sUnzipBuffer = new byte[BUFFERSIZE];

    /**
     * For an archive holding a.txt then b.txt, the loop reads both but returns only b.txt's bytes,
     * because each pass overwrites result.
     */
    public static synchronized byte[] unZip(byte[] content) {
        byte[] result = null;
        if (content != null) {
            try {
                ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(content);
                //获取ZipInputStream
                ZipInputStream zis = new ZipInputStream(arrayInputStream);
                //获取ZipEntry
                ZipEntry zipEntry = zis.getNextEntry();
                // Runs until getNextEntry returns null, so an archive with no entries leaves
                // result null.
                while(zipEntry!=null){
                    byte[] temp = new byte[1024];
                    int offset = 0;
                    //new一个ByteArrayOutputStream
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    //读取zipEntry流并且写到outputStream中
                    while((offset = zis.read(temp,0,temp.length))!=-1){
                        // offset is the count just read, so only that many bytes of temp are
                        // written. read returns -1 at the end of the current entry, not at the end
                        // of the archive.
                        outputStream.write(temp, 0, offset);
                    }
                    //赋值给调用者
                    result = outputStream.toByteArray();
                    //关闭out
                    outputStream.flush();
                    outputStream.close();
                    zipEntry = zis.getNextEntry();
                }
                zis.close();
                arrayInputStream.close();
            } catch (Exception e) {
                // If a later entry fails, result keeps the last entry that was read in full. If no
                // entry completed, it stays null.
                e.printStackTrace();
            }
        }
        return result;
    }

    public static synchronized String unGZip(byte[] arraySrc) {
        String result = null;

        if (arraySrc == null) {
            return result;
        }

        // Logs the compressed size, and log (2) below logs the inflated size, so the pair shows
        // how much the data expanded.
        LogUtil.d(TAG, "(1) unGZip() >> contentlength=" + arraySrc.length);

        ByteArrayInputStream baIn = null;
        GZIPInputStream in = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataInputStream oInflaterInputStream = null;
        try {
            baIn = new ByteArrayInputStream(arraySrc);
            in = new GZIPInputStream(baIn);
            oInflaterInputStream = new DataInputStream(in);
            byteArrayOutputStream = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                // read may return fewer than BUFFERSIZE bytes, so only len bytes are copied. A
                // value of -1 marks the end of the GZIP data.
                len = oInflaterInputStream.read(sUnzipBuffer, 0, BUFFERSIZE);
                if (len == -1) {
                    break;
                }
                byteArrayOutputStream.write(sUnzipBuffer, 0, len);
            }
            // toString() decodes with the platform default charset, so non-ASCII text depends on
            // the host's setting.
            result = byteArrayOutputStream.toString();

            LogUtil.d(TAG, "(2) unGZip() >> contentlength=" + byteArrayOutputStream.size());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes from the outermost wrapper inward. An IOException from one close skips the
            // closes after it in this block.
            try {
                if (oInflaterInputStream != null) {
                    oInflaterInputStream.close();
                }
                if (in != null) {
                    in.close();
                }
                if (baIn != null) {
                    baIn.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads until the stream ends, decodes with the platform default charset, and returns null for
     * null input or on failure. Closing the GZIPInputStream also closes the caller's stream. This
     * overload locks the class, as the byte-array one does, since both share sUnzipBuffer.
     */
    public static String unGZip(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            synchronized (UnzipUtil.class) {
                GZIPInputStream gzipInputStream = null;
                DataInputStream dataInputStream = null;
                ByteArrayOutputStream out = null;
                try {
                    gzipInputStream = new GZIPInputStream(inputStream);
                    dataInputStream = new DataInputStream(gzipInputStream);
                    out = new ByteArrayOutputStream();
                    int len = 0;
                    while (true) {
                        len = dataInputStream.read(sUnzipBuffer, 0, BUFFERSIZE);
                        if (len == -1) {
                            break;
                        }
                        out.write(sUnzipBuffer, 0, len);
                    }
                    // Decoded as in the byte-array overload. A corrupt or truncated stream makes
                    // read throw, which leaves result null.
                    result = out.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (dataInputStream != null) {
                            dataInputStream.close();
                        }
                        if (gzipInputStream != null) {
                            gzipInputStream.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

}
