/*
 * Frames and exchanges messages with a payment terminal over one of several link types (Bluetooth,
 * audio, BLE, USB HID or USB serial), all through one shared static channel. A background receive
 * thread scans the active channel for frames that start with "MF". Frames whose id byte matches
 * the next expected request id go to a queue; all other frames are dispatched at once as
 * asynchronous notifications. The send methods pack a SendMessage, write it in paced chunks under
 * a class-wide lock, then poll the queue for the matching reply. init must run before any
 * exchange, because it picks the channel and starts the receive thread.
 */
package com.dorvafen.codes;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.AudioReceiver;
import com.mf.mpos.message.comm.CommAudio;
import com.mf.mpos.message.comm.CommBle;
import com.mf.mpos.message.comm.CommBluetooth;
import com.mf.mpos.message.comm.CommChannel;
import com.mf.mpos.message.comm.CommUsbHid;
import com.mf.mpos.message.comm.SerialPortHolder;
import com.mf.mpos.message.comm.UsbCdcComm;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.BytesUtil;
import com.mf.mpos.util.Misc;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Android 通信通道 - 统一管理蓝牙/音频/BLE/HID/串口的数据收发 负责管理各种通信方式(蓝牙/音频/BLE/HID/串口)的初始化、数据收发、连接管理
 * 支持多种通信协议,提供统一的消息发送接收接口
 */
public class MessageChannel {

    /**
     * Log tag shared by every log call in this class and by the hex traces.
     */
    static String logTag = "MessageComm";

    /**
     * Each channel object is created once at class load and reused across mode switches; init only
     * changes which one currentChannel points to.
     */
    static CommChannel bluetoothChannel = new CommBluetooth();
    static CommChannel audioChannel = new CommAudio();
    static CommChannel bleChannel = new CommBle();
    static CommChannel hidChannel = new CommUsbHid();
    static CommChannel extraChannel = new SerialPortHolder();
    static CommChannel serialChannel = new com.mf.mpos.message.comm.UsbCdcComm();
    /**
     * Channel that all reads, writes and connection checks go through; it defaults to Bluetooth
     * until init selects another.
     */
    static CommChannel currentChannel = bluetoothChannel;

    /**
     * Guards currentChannel.init so it runs once per channel; destroy clears it so the next init
     * initializes again.
     */
    static boolean initialized = false;

    static Context context = null;
    /**
     * Application context taken from the last context passed to init, for code that must outlive
     * an Activity.
     */
    public static Context appContext = null;

    private static Thread receiveThread = null;
    /**
     * Read by the receive loop on every pass; destroy sets it and then joins the thread, and init
     * clears it before starting a new thread.
     */
    private static volatile boolean stopRequested = false;

    /**
     * 接收任务 - 后台线程,持续接收并处理来自以上6种通道的数据消息 处理流程: 1. 循环检查当前通道是否有数据可读 2. 解析命令字和消息内容 3.
     * 回调用户注册的事件监听器 4. 处理键盘输入、等待事件、日志打印等异步消息
     */
    private static Runnable receiveTask = new Runnable() {
        // Handles a frame that did not match the pending request id; it acts on three command
        // values and ignores any other.
        public void handleMessage(byte[] data, int datalen) {
            MessageRecv ret = new MessageRecv(data, datalen);
            int cmd = ret.getCommand();
            // Command 7595 carries terminal log text that is printed below, so it skips the hex
            // trace.
            if (cmd != 7595)
                Misc.traceHex(logTag, "handlerecv:", data, datalen);

            switch (cmd) {

                // Step notification: the first payload byte is the step, which is always forwarded
                // to onStep when a listener is set; steps 4 and 5 carry extra data.
                case 32778: {
                    byte step = ret.readByte();
                    if (Controler.onstep != null) {
                        Controler.onstep.onStep(step);
                            // Counts bytes equal to 42 across the whole frame, header and trailer
                            // included, and reports that count as the entered length for step 4.
                            int n = countByte(
                                    Arrays.copyOfRange(data, 0, datalen), (byte) 42);
                        if (step == 4)
                            Controler.onstep.onPwdLength(n);
                        if (step == 5) {
                            try {
                                // The remaining bytes are ASCII digits, turned to hex and back to
                                // text; for example, bytes 0x32 0x31 become "3231", then "21",
                                // then 21. Non-digit text throws, and the exception is only
                                // printed.
                                String s = BytesUtil.bytes2Hex(ret.readBytes());
                                s = BytesUtil.hex2Ascii(s);
                                int pinRemainCount = Integer.parseInt(s);
                                Controler.onstep.onOfflinePinRetryTimes(
                                        pinRemainCount);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }

                }
                break;
                case 36885:
                    if (Controler.waitEvnet != null) {
                        // Builds a fresh reader so that reading starts again at the first payload
                        // byte; the read above was not consumed for this command.
                        ret = new MessageRecv(data, datalen);
                        byte event = ret.readByte();
                        byte value = ret.readByte();
                        // Masking with 0xff passes both bytes as unsigned, so a byte of -1 reaches
                        // the listener as 255.
                        Controler.waitEvnet.onEvent(event & 0xff, value & 0xff);
                    }
                    break;
                case 7595:
                    byte[] text = ret.readBytes();
                     // Terminal log text is decoded as GBK, not the platform default charset.
                     Log.v("Terminal", new String(text, Charset.forName("GBK")));
                     break;
            }
        }

        // Returns how many elements of datas equal b; it returns 0 for an empty array.
        public int countByte(byte[] datas, byte b) {
            int n = 0;
            for (byte v : datas) {
                if (v == b)
                    n++;
            }
            return n;
        }

        @Override
        public void run() {
            // Frame assembly buffer of 4096 bytes; pos and recvlen persist across loop passes, so
            // a frame may arrive over many reads.
            byte data[] = new byte[1024 * 4];

            int pos = 0;
            int recvlen = 0;
            Log.w(logTag, "recv runnable ");

            // When the channel is not connected, each pass does nothing but the 1 ms sleep at the
            // bottom.
            while (!stopRequested) {
                if (currentChannel.isConnected()) {
                    try {
                        if (currentChannel.available() > 0) {
                            boolean isid = true;
                            // 帧头 "MF"
                            if (pos == 0 && currentChannel.read(data, 0, 1) == 1 && data[0] == 'M'
                                    && currentChannel.read(data, 1, 1) == 1 && data[1] == 'F') {
                                recvlen = 0;
                                pos = 2;
                            }

                            if (pos >= 2 && pos < 4) {
                                // Reads up to the two length bytes; a short read leaves pos at 3
                                // and the next pass finishes it.
                                pos += currentChannel.read(data, pos, 4 - pos);
                                if (pos == 4) {
                                    String s1 = String.format("%02X", data[2] & 0xff);
                                    String s2 = String.format("%02X", data[3] & 0xff);
                                    String s = s1 + s2;
                                    // The two length bytes are read as decimal digits written in
                                    // hex, so 0x01 0x23 gives "0123" and a body length of 123. The
                                    // frame then holds 2 header, 2 length, 123 body and 2 trailing
                                    // bytes, so recvlen is 129.
                                    int len = Integer.parseInt(s);
                                    recvlen = 2 + 2 + len + 1 + 1;
                                    // Four digits allow a length up to 9999, giving a recvlen of
                                    // 10005; anything over 4096 is dropped and scanning starts
                                    // again at the header.
                                    if (recvlen > data.length) {
                                        Log.w(logTag, "frame length exceeds buffer:" + recvlen);
                                        pos = 0;
                                        recvlen = 0;
                                    }
                                }
                            }

                            if (pos >= 4) {
                                // Asks only for the bytes still missing, so a read never goes past
                                // the end of the frame.
                                pos += currentChannel.read(data, pos, recvlen - pos);
                                if (pos == recvlen) {
                                    // Byte 7 is the reply id; it must be one more than the last
                                    // sent id, and id 127 wraps to 0. For example, after id 5 only
                                    // a frame with id 6 is queued as a reply.
                                    isid = (SendMessage.id + 1) == data[7];
                                    if (SendMessage.id == 127 && data[7] == 0) {
                                        isid = true;
                                    }

                                    Log.w(logTag, "MessageSend.ID:" + SendMessage.id);
                                    Log.w(logTag, "isid:" + isid);

                                    if (isid) {
                                        ReceivedMessage message = new ReceivedMessage();
                                        message.data = new byte[pos];
                                        message.length = pos;
                                        // Copies the frame because data is reused for the next
                                        // frame as soon as pos is reset.
                                        Misc.memcpy(message.data, data, pos);
                                        Log.w(logTag, "queueMessage data:" + message.length);

                                        receiveQueue.add(message);
                                    } else {
                                        // A frame with another id is treated as an unsolicited
                                        // notification and handled on this thread before scanning
                                        // resumes.
                                        handleMessage(data, pos);

                                    }
                                    // 重置缓冲区
                                    pos = 0;
                                    recvlen = 0;
                                }
                            }
                        } else {
                            Thread.sleep(1);
                        }

                    } catch (Exception e) {
                        // After a read error, pos and recvlen are kept and the loop waits 300 ms
                        // before trying again.
                        Log.e(logTag, "socket read fail." + e.getMessage());
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                Misc.Sleep(1);
            }
        }

    };

    // ACK 标志,本类中只保存不读取
    private static boolean ackEnabled = false;

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public static void setAckEnabled(boolean ack) {
        ackEnabled = ack;
    }

    /**
     * Callback for the asynchronous send and receive methods; it is invoked on the worker or
     * calling thread, not on the UI thread.
     */
    public interface ResultCallback2 {
        void onCallbackResult(MessageRecv result);
    }

    /**
     * Uses a fixed 5000 ms reply timeout.
     */
    public static MessageRecv sendMessage(SendMessage message) {
        return sendAndRecv(message, 5000);
    }

    public static MessageRecv sendMessageTimeout(SendMessage message, int timeout) {
        // Takes the timeout in seconds and allows 10 percent extra, so 30 becomes 33000 ms.
        return sendAndRecv(message, timeout * 1100);
    }

    /**
     * Starts a new thread for each call; the callback runs on that thread once sendAndRecv
     * returns, with the reply or an error result.
     */
    public static void sendMessageAsync(final SendMessage message, final ResultCallback2 callback) {
        Runnable callSend = new Runnable() {
            @Override
            public void run() {
                MessageRecv ret = sendAndRecv(message, 5000);
                callback.onCallbackResult(ret);
            }
        };
        new Thread(callSend).start();
    }

    /**
     * Unlike sendMessageTimeout, the timeout here is passed through unchanged in milliseconds.
     */
    public static void sendMessageAsyncTimeout(final SendMessage message, final int timeout, final ResultCallback2 callback) {
        Runnable callSend = new Runnable() {
            @Override
            public void run() {
                MessageRecv ret = sendAndRecv(message, timeout);
                callback.onCallbackResult(ret);
            }
        };
        new Thread(callSend).start();
    }

    /**
     * Packs the message, picks a send path by mode and command, waits for the matching reply, and
     * wraps the length or error code in a MessageRecv. A disconnect error disconnects the POS, and
     * a cancel resets it.
     */
    public static MessageRecv sendAndRecv(SendMessage message, int timeout) {

        Log.d(logTag, "blue_comm_prc timeout:" + timeout);
        if (!isConnected()) {
            // The -2 length passed here is the same value as CommError.SENDERROR.
            return new MessageRecv(null, -2);
        }

        long start = System.currentTimeMillis();
        byte[] senddata = new byte[1024 * 4];
                byte[] recvdata = new byte[1024 * 4];
        int size = 0;
        // A null message leaves size at 0, so nothing is written but the method still waits for a
        // reply.
        if (message != null) {
             // Serial mode uses packSerial for its framing; the other modes use pack.
             if (getConnectMode() != CONNECTMODE.SERIAL_PORT) {
                 size = message.pack(senddata);
             } else {
                size = message.packSerial(senddata);
            }
        }

        Log.d(logTag, "blue_comm_prc sendandrecv start");
        long sendstart = System.currentTimeMillis();
        int len = 0;


            if (getConnectMode() != CONNECTMODE.SERIAL_PORT) {
             // Command 0x1D09 with null data goes through the 512-byte chunk path; every other
             // non-serial message uses 256-byte chunks with 100 ms pauses.
             if (message != null && message.command == 0x1D09 && message.data == null) {
                    len = sendLargeAndRecv(senddata, size, recvdata, timeout);
                } else {
                len = sendChunkedAndRecv(senddata, size, recvdata, timeout);
                }
            } else {
                // Serial writes use 5000-byte chunks and keep the pause and double wait, since
                // ignoreHeader is false.
                len = sendChunkedAndRecvEx(senddata, size, recvdata, timeout, false, 5000);
            }

            Log.d(logTag, "sendandrecv len:" + len);
        long sendend = System.currentTimeMillis();
        // Only a link loss seen while waiting triggers disconnectPos; timeouts and send failures
        // do not.
        if (len == CommError.DISCONNECTERROR.toInt()) {
            Log.w(logTag, "TRANSERROR.DISCONNECTERROR disconnectPos");
            Controler.disconnectPos();
        }

        Log.d(logTag, "blue_comm_prc sendandrecv end");
        MessageRecv ret = new MessageRecv(recvdata, len);
        Log.d(logTag, "MessageRecv ret.getCommRet():" + ret.getCommRet());

        Log.d(logTag, "blue_comm_prc MessageRecv end");
        if (ret.getCommRet() == COMMRET.CANCEL) {
            Controler.ResetPos();
        }
        Log.d("Total:CCC", String.format("Performance Stats - Total: %dms, Send: %dms"
                , System.currentTimeMillis() - start, sendend
                        - sendstart));
        return ret;
    }

    /**
     * Works like sendAndRecv but with 10000-byte buffers, no special path for command 0x1D09, and
     * 9000-byte chunks in serial mode.
     */
    public static MessageRecv sendAndRecvLarge(SendMessage message, int timeout) {

        Log.d(logTag, "blue_comm_prc timeout:" + timeout);
        if (!isConnected()) {
            return new MessageRecv(null, -2);
        }

        byte[] senddata = new byte[10000];
                byte[] recvdata = new byte[10000];
        int size = 0;
        if (message != null) {
            if (getConnectMode() != CONNECTMODE.SERIAL_PORT) {
                size = message.pack(senddata);
            } else {
                size = message.packSerial(senddata);
            }
        }

        Log.d(logTag, "blue_comm_prc sendandrecv start");
        int len = 0;
                if (getConnectMode() != CONNECTMODE.SERIAL_PORT) {
            len = sendChunkedAndRecv(senddata, size, recvdata, timeout);
                } else {
            len = sendChunkedAndRecvEx(senddata, size, recvdata, timeout, false, 9000);
        }

        Log.d(logTag, "sendandrecv len:" + len);
        if (len == CommError.DISCONNECTERROR.toInt()) {
            Log.w(logTag, "TRANSERROR.DISCONNECTERROR disconnectPos");
            Controler.disconnectPos();
        }

        Log.d(logTag, "blue_comm_prc sendandrecv end");
        MessageRecv ret = new MessageRecv(recvdata, len);
        Log.d(logTag, "MessageRecv ret.getCommRet():" + ret.getCommRet());

        Log.d(logTag, "blue_comm_prc MessageRecv end");
        if (ret.getCommRet() == COMMRET.CANCEL)
            Controler.ResetPos();
        return ret;
    }


    /**
     * Repeats the whole exchange only while the result is TIMEOUT; any other result returns at
     * once. A trycount of zero or less returns null without sending.
     */
    public static MessageRecv sendMessageRetry(SendMessage message, int timeout, int trycount) {
        MessageRecv ret = null;
        while (trycount > 0) {
            ret = sendAndRecv(message, timeout);
            if (ret.getCommRet() == CommEnum.COMMRET.TIMEOUT) {
                trycount--;
                Log.w(logTag, "blue_comm_prc TIMEOUT trycount " + trycount);
            } else {
                break;
            }
        }
        return ret;
    }

    /**
     * Sends the bytes exactly as given, without a connection check or packing. ignoreHeader is
     * true, so there are no pauses between chunks and only one reply wait.
     */
    public static MessageRecv sendRawAndRecv(byte[] data, int timeout) {

        byte senddata[] = data;
                byte[] recvdata = new byte[1024 * 4];
        int len = sendChunkedAndRecvEx(senddata, senddata.length, recvdata, timeout, true, 9000);
        Log.d(logTag, "sendandrecv len:" + len);
        if (len == CommError.DISCONNECTERROR.toInt()) {
            Log.w(logTag, "TRANSERROR.DISCONNECTERROR disconnectPos");
            Controler.disconnectPos();
        }

        Log.d(logTag, "blue_comm_prc sendandrecv end");

        MessageRecv ret = new MessageRecv(recvdata, len);
        Log.d(logTag, "MessageRecv ret.getCommRet():" + ret.getCommRet());

        Log.d(logTag, "blue_comm_prc MessageRecv end");
        if (ret.getCommRet() == COMMRET.CANCEL)
            Controler.ResetPos();
        return ret;
    }

    /**
     * Fire-and-forget send: it always packs with pack, whatever the mode, and writes in 128-byte
     * chunks without waiting for a reply.
     */
    public static void sendOnly(SendMessage message) {
        if (!isConnected()) {
            return;
        }
        byte[] senddata = new byte[1024 * 4];
        int size = 0;
        if (null != message) {
            size = message.pack(senddata);
        }

        Log.d(logTag, "messageSend");
        int len = sendRawOnly(senddata, size);
        if (len == CommError.DISCONNECTERROR.toInt()) {
            Log.w(logTag, "TRANSERROR.DISCONNECTERROR disconnectPos");
            Controler.disconnectPos();
        }
    }

    /**
     * 初始化通信通道 - 设置连接模式并初始化相应的通信通道
     *
     * @param icontext    Android Context - 必须传入当前Activity或Application的Context
     * @param connectmode 连接模式枚举:
     *                    - BLUETOOTH: 蓝牙SPP连接(默认)
     *                    - AUDIO: 音频通道(3.5mm音频接口)
     *                    - BLE: 低功耗蓝牙通道
     *                    - HID: USB HID 人机接口设备
     *                    - SERIAL_PORT: USB Serial Port 串口通信
     * @功能说明:
     * 1. 切换连接模式 - 如果连接模式改变,先销毁旧连接再创建新连接
     * 2. 初始化通道 - 调用对应CommChannel的init方法
     * 3. 启动接收线程 - 启动后台线程处理来自POS的消息
     */
    public static void init(Context icontext, CONNECTMODE connectmode) {
        // icontext.toString() is called before any check, so a null context throws here.
        Log.w(logTag, "init " + icontext.toString() + " " + connectmode.name());
        // A new context stops the receive thread and destroys the current channel before the
        // context is replaced.
        if (context != icontext) {
            destroy();
            context = icontext;
        }

        if (context != null)
            appContext = context.getApplicationContext();

        // A mode change destroys the old channel while currentChannel still points to it, and only
        // then switches. Any mode not listed below selects BLE.
        if (getConnectMode() != connectmode) {
            destroy();
            if (connectmode == CONNECTMODE.BLUETOOTH) {
                currentChannel = bluetoothChannel;
            } else if (connectmode == CONNECTMODE.AUDIO) {
                currentChannel = audioChannel;
            } else if (connectmode == CONNECTMODE.HID) {
                currentChannel = hidChannel;
            } else if (connectmode == CONNECTMODE.SERIAL_PORT) {
                currentChannel = serialChannel;
            } else {
                currentChannel = bleChannel;
            }
        }

        if (!initialized) {
            Log.w(logTag, "comm.init " + icontext.toString() + " " + connectmode.name());
            currentChannel.init(icontext);
            initialized = true;

        }

        // The thread is created after channel setup and only when none is running; stopRequested
        // is cleared before start so the new loop does not exit at once.
        if (receiveThread == null) {
            receiveThread = new Thread(receiveTask);
            stopRequested = false;
            receiveThread.start();
        }
    }


    /**
     * 获取当前连接模式 - 返回系统当前使用的连接类型
     *
     * @return 当前连接模式枚举
     * @判断方式: 检查currentChannel的实际类型来确定当前连接模式
     */
    public static CONNECTMODE getConnectMode() {

        // The mode is derived from the runtime type of currentChannel, so it always agrees with
        // the active channel; any type not listed reports BLUETOOTH.
        if (currentChannel instanceof CommBle) {
            return CONNECTMODE.BLE;
        } else if (currentChannel instanceof CommAudio) {
            return CONNECTMODE.AUDIO;
        } else if (currentChannel instanceof CommUsbHid) {
            return CONNECTMODE.HID;
        } else if (currentChannel instanceof com.mf.mpos.message.comm.UsbCdcComm) {
            return CONNECTMODE.SERIAL_PORT;
        }
        return CONNECTMODE.BLUETOOTH;
    }

    /**
     * Order matters: the stop flag is set and the receive thread joined before the channel is
     * destroyed, so the loop is no longer reading from it. The join can take up to the 300 ms
     * error back-off.
     */
    public static void destroy() {
        Log.w(logTag, "destory " + getConnectMode().name());
        try {
            stopRequested = true;
            if (receiveThread != null) {
                receiveThread.join();
                receiveThread = null;
            }
            currentChannel.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialized = false;
    }

    public static boolean isConnected() {
        return currentChannel.isConnected();
    }

    public static boolean connect(String address) {

        // Clears any earlier cancel so that waits after this connection are not aborted at once.
        cancelled = false;

        long s = System.currentTimeMillis();
        boolean ret = currentChannel.connect(address);
        Log.d(logTag, "comm.connect(address) = ret:" + ret);
        Log.d(logTag, "comm.connect(address) = " + (System.currentTimeMillis() - s));
        return ret;
    }

    public static void disconnect() {
        currentChannel.disconnect();
    }

    /**
     * Reads directly from the channel until exactly len bytes have arrived at offset, polling
     * every 10 ms. It returns false on timeout or cancel, leaving any partial bytes in buf.
     */
    static boolean waitForBytes(byte[] buf, int offset, int len, int timeout) throws InterruptedException {
        long start = System.currentTimeMillis();
        int n = 0;
        while (System.currentTimeMillis() - start < timeout && cancelled == false) {
            if (currentChannel.available() > 0) {
                n += currentChannel.read(buf, offset + n, len - n);
                if (n == len) {
                    return true;
                }
            } else {
                Thread.sleep(10);
            }
        }
        return false;
    }

    /**
     * 接收队列 - 存储从POS接收到的应答消息,由接收线程填充
     * 支持并发访问,使用ConcurrentLinkedQueue保证线程安全
     */
        static class ReceivedMessage {
        public byte[] data;
        public int length;
    }

    /**
     * Filled by the receive thread and drained by waitForReceive and receiveAsync; the concurrent
     * queue lets both sides use it without the send lock.
     */
    private static ConcurrentLinkedQueue<ReceivedMessage> receiveQueue = new ConcurrentLinkedQueue<>();

    /**
     * Polls the queue without sleeping until a frame whose id matches, the timeout, a cancel or a
     * disconnect. Each polled frame is copied into recvdata before the id check, so a mismatched
     * frame is dropped but stays in the buffer. The result is the frame length on a match or a
     * negative CommError code.
     */
    private static int waitForReceive(int timeout, byte[] recvdata) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout
                && cancelled == false
                && currentChannel.isConnected()) {
            if (!receiveQueue.isEmpty()) {
                ReceivedMessage message = receiveQueue.poll();
                // Checks the id again at dequeue time, because SendMessage.id may have changed
                // since the frame was queued.
                boolean isid = (SendMessage.id + 1) == message.data[7];
                Misc.memcpy(recvdata, message.data, message.length);
                if (SendMessage.id == 127 && message.data[7] == 0) {
                    isid = true;
                }
                if (isid) {
                    return message.length;
                }
            }
        }

        Log.d(logTag, "ReceiveData_wait isCancel:" + cancelled);

        // When several stop conditions hold at once, cancel is reported first, then disconnect,
        // then timeout.
        if (cancelled) {
            return CommError.USERCANCELERROR.toInt();
        }

        if (!currentChannel.isConnected()) {
            return CommError.DISCONNECTERROR.toInt();
        }

        return CommError.RECVTIMEOUTERROR.toInt();

    }

    /**
     * Volatile, so a cancel from another thread is seen by the wait loops. Every send method
     * resets it to false when it starts, so a cancel only counts once a send is under way.
     */
    public static volatile boolean cancelled = false;

    public static void setCancelled(boolean b) {
        cancelled = b;
    }

    /**
     * Maps CommError codes to result codes: both SENDERROR and DISCONNECTERROR map to
     * CONNDISCONNECT, and any other value, including a positive length, maps to OTHERERR.
     */
    public static COMMRET toCommRet(int ret) {
        if (ret == CommError.CONNECTERROR.toInt()) {
            return COMMRET.CONNFAIL;
        } else if (ret == CommError.SENDERROR.toInt()) {
            return COMMRET.CONNDISCONNECT;
        } else if (ret == CommError.RECVTIMEOUTERROR.toInt()) {
            return COMMRET.TIMEOUT;
        } else if (ret == CommError.USERCANCELERROR.toInt()) {
            return COMMRET.CANCEL;
        } else if (ret == CommError.DISCONNECTERROR.toInt()) {
            return COMMRET.CONNDISCONNECT;
        }
        return COMMRET.OTHERERR;
    }

    /**
     * Chunk size for sendChunkedAndRecv; in sendChunkedAndRecvEx the parameter of the same name
     * hides it.
     */
    private static final int maxChunk = 256;

    /**
     * Synchronized on the class like the other send methods, so only one exchange writes and waits
     * at a time. The timeout limits both the write loop and the reply wait, so the total can reach
     * twice its value.
     */
    public static synchronized int sendLargeAndRecv(byte[] sendbuf, int len, byte[] recvbuf, int timeout) {
        setCancelled(false);

        int n;
        try {

            currentChannel.clearBuffer();

            int offset = 0;
            int pkgsize;
            long s = System.currentTimeMillis();
            long sendstart = System.currentTimeMillis();

            while (offset < len && ((System.currentTimeMillis() - sendstart) < timeout)) { // 分包发送
                pkgsize = len - offset;
                // For example, 1300 bytes go out as 512, 512 and 276, with a 10 ms pause after
                // each full chunk.
                if (pkgsize > 512) {
                    n = currentChannel.write(sendbuf, offset, 512); // 每包最多 512 字节
                    Misc.Sleep(10);
                } else {
                    n = currentChannel.write(sendbuf, offset, pkgsize);
                }
                // The loop advances by the count write reports, so a short write resends the
                // remainder on the next pass.
                offset += n;
            }
            int recvlen;
            // The reply wait starts only if every byte was written within the time limit;
            // otherwise SENDERROR is returned without waiting.
            if (offset == len) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                if (Controler.openlog) {
                    int printLen = len > 100 ? 100 : len;
                    Misc.traceHex(logTag, "LARGE_FILE_SEND(" + df.format(new Date()) + "):", sendbuf, printLen);
                }

                recvlen = waitForReceive(timeout, recvbuf);
                if (recvlen > 0 && Controler.openlog) {
                    int recvPrintLen = recvlen > 100 ? 100 : recvlen;
                    Misc.traceHex(logTag, "LARGE_FILE_RECV(" + df.format(new Date()) + "):", recvbuf, recvPrintLen);
                }
                long elapsed = System.currentTimeMillis() - s;
                String msg = String.format("LargeFileTransfer t=%d ms, send=%d bytes, recv=%d bytes, speed=%d bytes/s",
                        elapsed, len, recvlen, (len + recvlen) * 1000 / elapsed);
                Log.w(logTag, msg);

            } else {
                return CommError.SENDERROR.toInt();
            }
            return recvlen;
        } catch (Exception e1) {
            e1.printStackTrace();
            return CommError.OTHERERROR.toInt();
        }
    }

    /**
     * The write phase is capped at 10 seconds whatever the reply timeout. For example, 600 bytes
     * go out as 256, 256 and 88 with two 100 ms pauses, followed by one reply wait.
     */
    public static synchronized int sendChunkedAndRecv(byte[] sendbuf, int size, byte[] recvbuf, int timeout) {
        setCancelled(false);

        int n, pkgsize, offset = 0;

        try {

            currentChannel.clearBuffer();

            long s = System.currentTimeMillis();
            long sendStart = System.currentTimeMillis();

            while (offset < size && ((System.currentTimeMillis() - sendStart) < 1000 * 10)) {
                pkgsize = size - offset;
                if (pkgsize > maxChunk) {
                    n = currentChannel.write(sendbuf, offset, maxChunk);
                    Misc.Sleep(100);
                } else {
                    n = currentChannel.write(sendbuf, offset, pkgsize);
                }
                offset += n;
            }

            int len;
            if (offset == size) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                if (Controler.openlog) {
                    int printSize = size <= 200 ? size : 200;
                    Misc.traceHex(logTag, "MFM60SEND(" + df.format(new Date()) + "):", sendbuf, printSize);
                }

                len = waitForReceive(timeout, recvbuf);
                // In serial mode the first reply is traced and then replaced by a second wait with
                // a full new timeout, and the second result is what gets returned.
                if (len > 0 && getConnectMode() == CONNECTMODE.SERIAL_PORT) {
                    Misc.traceHex(logTag, "MFM60RECV(" + df.format(new Date()) + "):", recvbuf, len);
                    len = waitForReceive(timeout, recvbuf);
                }

                if (len > 0 && Controler.openlog) {
                    Misc.traceHex(logTag, "MFM60RECV(" + df.format(new Date()) + "):", recvbuf, len);
                }
                long elapsed = System.currentTimeMillis() - s;
                String msg = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", elapsed, size, len, (size + len) * 1000 / elapsed);
                msg += " mRecvHeaderData=" + AudioReceiver.mRecvHeaderData;
                Log.w(logTag, msg);

            } else {
                return CommError.SENDERROR.toInt();
            }
            return len;
        } catch (Exception e1) {
            e1.printStackTrace();
            return CommError.OTHERERROR.toInt();
        }
    }

    /**
     * Same flow as sendChunkedAndRecv, but the chunk size is a parameter. ignoreHeader drops the
     * pauses between chunks and the second serial wait.
     */
    public static synchronized int sendChunkedAndRecvEx(byte[] sendbuf, int size, byte[] recvbuf, int timeout, boolean ignoreHeader, int maxChunk) {
        setCancelled(false);

        int n, pkgsize, offset = 0;

        try {
            currentChannel.clearBuffer();
            long s = System.currentTimeMillis();
            long sendStart = System.currentTimeMillis();

            while (offset < size && ((System.currentTimeMillis() - sendStart) < 1000 * 10)) {
                pkgsize = size - offset;
                if (pkgsize > maxChunk) {
                    n = currentChannel.write(sendbuf, offset, maxChunk);
                    if (!ignoreHeader)
                        Misc.Sleep(100);
                } else {
                    n = currentChannel.write(sendbuf, offset, pkgsize);
                }
                offset += n;
            }

            int len;
            if (offset == size) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                if (Controler.openlog) {
                    int printSize = size <= 200 ? size : 200;
                    Misc.traceHex(logTag, "MFM60SEND(" + df.format(new Date()) + "):", sendbuf, printSize);
                }
                len = waitForReceive(timeout, recvbuf);
                if (len > 0 && getConnectMode() == CONNECTMODE.SERIAL_PORT && !ignoreHeader) {
                    Misc.traceHex(logTag, "MFM60RECV(" + df.format(new Date()) + "):", recvbuf, len);
                    len = waitForReceive(timeout, recvbuf);
                }

                if (len > 0 && Controler.openlog) {
                    Misc.traceHex(logTag, "MFM60RECV(" + df.format(new Date()) + "):", recvbuf, len);
                }
                long elapsed = System.currentTimeMillis() - s;
                String msg = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", elapsed, size, len, (size + len) * 1000 / elapsed);
                msg += " mRecvHeaderData=" + AudioReceiver.mRecvHeaderData;
                Log.w(logTag, msg);

            } else {
                return CommError.SENDERROR.toInt();
            }
            return len;
        } catch (Exception e1) {
            e1.printStackTrace();
            return CommError.OTHERERROR.toInt();
        }
    }

    /**
     * Writes in 128-byte chunks with 100 ms pauses for up to 10 seconds and returns the bytes
     * written, or a negative CommError code. It never reads a reply.
     */
    public static synchronized int sendRawOnly(byte[] sendbuf, int size) {
        int n, pkgsize, offset = 0;
        int maxChunk = 128;

        try {
            currentChannel.clearBuffer();

            long s = System.currentTimeMillis();

            while (offset < size && ((System.currentTimeMillis() - s) < 1000 * 10)) {
                pkgsize = size - offset;
                if (pkgsize > maxChunk) {
                    n = currentChannel.write(sendbuf, offset, maxChunk);
                    Misc.Sleep(100);
                } else {
                    n = currentChannel.write(sendbuf, offset, pkgsize);
                }
                offset += n;
            }

            if (offset == size) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                if (Controler.openlog) {
                    Misc.traceHex(logTag, "MFM60SEND(" + df.format(new Date()) + "):", sendbuf, size);
                }
            } else {
                return CommError.SENDERROR.toInt();
            }
            // On success offset equals size, so callers get the full byte count back.
            return offset;
        } catch (Exception e1) {
            e1.printStackTrace();
            return CommError.OTHERERROR.toInt();
        }
    }

    /**
     * Runs on the calling thread despite its name, polling every 10 ms. It invokes the callback
     * exactly once, with the matching reply or an error code in place of the length.
     */
    public static void receiveAsync(int timeout, ResultCallback2 callback) {
        byte[] recvdata = new byte[1024 * 4];

        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout
                && cancelled == false
                && currentChannel.isConnected()) {
            if (!receiveQueue.isEmpty()) {
                ReceivedMessage message = receiveQueue.poll();
                boolean isid = (SendMessage.id + 1) == message.data[7];
                Misc.memcpy(recvdata, message.data, message.length);
                if (SendMessage.id == 127 && message.data[7] == 0) {
                    isid = true;
                }
                if (isid) {
                    int len = message.length;
                    MessageRecv ret = new MessageRecv(recvdata, len);
                    callback.onCallbackResult(ret);
                    return;
                }
            }
            Misc.Sleep(10);
        }

        Log.d(logTag, "ReceiveData_wait isCancel:" + cancelled);
        // Starts from the cancel code and replaces it only when not cancelled, giving the same
        // order as waitForReceive: cancel, then disconnect, then timeout.
        int ret = CommError.USERCANCELERROR.toInt();
        if (!cancelled) {
            if (!currentChannel.isConnected()) {
                ret = CommError.DISCONNECTERROR.toInt();
            } else {
                ret = CommError.RECVTIMEOUTERROR.toInt();
            }
        }
        MessageRecv messageRecv = new MessageRecv(recvdata, ret);
        callback.onCallbackResult(messageRecv);
    }

    /**
     * Negative codes returned by the send and receive helpers in place of a byte count, so any
     * value of zero or more is a length; -6 is not used.
     */
    enum CommError {
        CONNECTERROR(-1),
        SENDERROR(-2),
        RECVTIMEOUTERROR(-3),
        USERCANCELERROR(-4),
        DISCONNECTERROR(-5),
        OTHERERROR(-7);

        CommError(int value) {
            merr = value;
        }

        public int toInt() {
            return merr;
        }

        /**
         * Field initializers run before the constructor body, so the constructor value always
         * replaces this -7.
         */
        private int merr = -7;
    }

}
