/*
 * Stand-in for the serial-port native library "android_serial_port" that
 * com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice loads; the real one is the device
 * maker's and can't be had. open() opens the file and, when it is a terminal, puts it in raw mode
 * at the given line speed; it returns a java.io.FileDescriptor for the streams. close() closes it.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baud)
{
    switch (baud) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return (speed_t) -1;
    }
}

JNIEXPORT jobject JNICALL
Java_com_mf_mpos_message_comm_usbserviceport_UsbSerialPortDevice_open(JNIEnv *env, jclass cls, jstring path, jint baudRate, jint flags)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) return NULL;
    if (isatty(fd)) {
        struct termios cfg;
        speed_t speed = to_speed(baudRate);
        if (speed == (speed_t) -1 || tcgetattr(fd, &cfg) != 0) {
            close(fd);
            return NULL;
        }
        cfmakeraw(&cfg);
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
            close(fd);
            return NULL;
        }
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, descriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return descriptor;
}

JNIEXPORT void JNICALL
Java_com_mf_mpos_message_comm_usbserviceport_UsbSerialPortDevice_close(JNIEnv *env, jobject self)
{
    jclass deviceClass = (*env)->GetObjectClass(env, self);
    jobject descriptor = (*env)->GetObjectField(env, self,
            (*env)->GetFieldID(env, deviceClass, "fileDescriptor", "Ljava/io/FileDescriptor;"));
    if (descriptor == NULL) return;
    jfieldID fdField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, descriptor), "fd", "I");
    int fd = (*env)->GetIntField(env, descriptor, fdField);
    if (fd >= 0) {
        close(fd);
        (*env)->SetIntField(env, descriptor, fdField, -1);
    }
}
