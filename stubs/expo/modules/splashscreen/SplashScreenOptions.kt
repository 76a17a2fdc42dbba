// Stand-in for expo-splash-screen's options: how long the splash screen fades out, in milliseconds.
package expo.modules.splashscreen

class SplashScreenOptions(val duration: Long = 400L)
