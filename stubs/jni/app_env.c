/* Stand-in for the device's native library libjni.so: the application environment calls. */
#include <jni.h>
