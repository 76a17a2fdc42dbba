/*
 * The start: runs AppSession inside Robolectric's sandbox, which launches the app and reads commands,
 * one a line, from standard input.
 */
package com.mirenia.app

import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

object Launcher {
  @JvmStatic
  fun main(args: Array<String>) {
    val result = JUnitCore.runClasses(AppSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
  }
}

@RunWith(RobolectricTestRunner::class)
class AppSession {
  @Test
  fun run() {
    val shell = Shell()
    // Sticker packs to serve: the folder named by STICKERS is copied to files/stickers, where the provider reads them.
    System.getenv("STICKERS")?.let { File(it).copyRecursively(File(shell.application.filesDir, "stickers"), true) }
    println("started ${shell.application.packageName}")
    System.`in`.bufferedReader().lineSequence().filter { it.isNotBlank() }.forEach {
      println("> $it")
      println(shell.run(it))
    }
  }
}
