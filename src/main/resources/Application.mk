APP_STL := gnustl_static
APP_ABI := armeabi armeabi-v7a x86
