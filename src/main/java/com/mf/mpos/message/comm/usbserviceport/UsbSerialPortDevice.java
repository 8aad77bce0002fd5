/*
 * Opens a serial device file through the native android_serial_port library and offers it as Java
 * streams. The constructor first makes sure the file can be read and written, running su with
 * chmod 666 if it can't, then calls the native open with the baud rate and flags. The returned
 * descriptor is wrapped in an input stream and an output stream that share it. read returns a
 * fresh copy of each chunk it receives, and close is native.
 */
package com.mf.mpos.message.comm.usbserviceport;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class UsbSerialPortDevice {

    // 串口日志标签
    private static final String	logTag = "SerialPort";

    // su执行程序
    private static String suPath = "/system/bin/su";

    static {
        // Loaded once when the class initializes; the native open and close need it.
        System.loadLibrary("android_serial_port");
    }

    // 设置su文件路径
    public static void setSuPath(String suPath) {
        // A null or empty path is ignored and the previous value is kept.
        if (TextUtils.isEmpty(suPath)) {
            return;
        }
        UsbSerialPortDevice.suPath = suPath;
    }

	// 串口文件属性
    private FileDescriptor	fileDescriptor;
    private FileInputStream	inputStream;
    private FileOutputStream outputStream;

    // 构造函数
    public UsbSerialPortDevice(File file, int baudRate, int flags) throws SecurityException, IOException
	{
        // Any failure in the su step, including a non-zero exit or a file that still lacks access,
        // is thrown as a SecurityException, and the cause is only printed.
        if (!file.canRead() || !file.canWrite())
		{
            try
			{
                Process process = Runtime.getRuntime().exec("su");
				String cmd		= "chmod 666 " + file.getAbsolutePath() + "\n" + "exit\n";
                process.getOutputStream().write(cmd.getBytes());
                if ((process.waitFor() != 0) || !file.canRead() || !file.canWrite())
				{
                    throw new SecurityException();
                }
            }
			catch (Exception e)
			{
               e.printStackTrace();
               throw new SecurityException();
            }
        }
        // A null descriptor from native code becomes an IOException.
        fileDescriptor	= open(file.getAbsolutePath(), baudRate, flags);
        if (fileDescriptor == null)
		{
            Log.i(logTag, "open() return null");
            throw new IOException();
        }
        inputStream		= new FileInputStream(fileDescriptor);
        outputStream	= new FileOutputStream(fileDescriptor);
    }

    // 获取串口输入流
    public InputStream getInputStream()
	{
        return (inputStream);
    }

	// 获取串口输出流
    public OutputStream getOutputStream()
	{
        return (outputStream);
    }

    // 读取串口数组数据
    public byte[] read(byte buff[], int offset, int length)
	{
		// Callers get the bytes that were read, from offset on, when at least one byte was read,
		// and null on zero bytes, end of stream or a missing stream.
		if (length <= 0) return null;

		int size = 0;

		if (inputStream != null)
		{
			try
			{
				size = inputStream.read(buff, offset, length);
			}
			catch (IOException e)
			{
				// An IOException from the stream is rethrown as an unchecked exception.
				throw new RuntimeException(e);
			}
			if (size > 0)
			{
				// For example, with offset 4 and 10 bytes read, this returns a 10-byte copy of
				// buff[4] through buff[13]; buff still holds those bytes as well.
				return Arrays.copyOfRange(buff, offset, offset + size);
			}
		}
		return null;
    }

    // 打开串口
    private static native FileDescriptor open(String path, int baudRate, int flags);

	// 关闭串口
    public native void close();
}
